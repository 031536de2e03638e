package dev.renrazo.mc.soup.bans;

import java.time.LocalDateTime;

public class BannedProfile {
	
	private LocalDateTime until;
	private String reason;

	public BannedProfile(LocalDateTime until, String reason) {
		this.until = until;
		this.reason = reason;
	}

	/**
	 * @return the until
	 */
	public LocalDateTime getUntil() {
		return until;
	}

	/**
	 * @return the reason
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * A ban is over exactly at the "until" moment as well as any time after it.
	 */
	public boolean banIsOver(LocalDateTime date) {
		if(this.until == null) return false; //Perm Ban doesnt have an end time
		return (date.isAfter(this.until) || date.isEqual(this.until));
	}
	
}
