/*
 * Holds one error report as a name, a cause, a consequence and an optional message, with setters
 * to change each of them later. The no-argument constructor builds the "NO ERROR" value.
 * hasError() only compares the name against that same literal. A report therefore counts as an
 * error whenever its name differs, whichever constructor built it.
 */
package dev.renrazo.mc.utils;

public class MixerError {

	/* Error Info */
	private String name;
	private String cause;
	private String consecuence;

	/* Error message */
	private String msg;

	/**
	 * Creates a new MixerError "NO ERROR"
	 */
	public MixerError() {
		this.name = "NO ERROR";
		this.cause = "All OK";
		this.consecuence = "No action required";
	}

	/**
	 * Creates new error with the given properties
	 */
	public MixerError(String aName, String aCause, String aConsecuence) {
		this.name = aName;
		this.cause = aCause;
		this.consecuence = aConsecuence;
	}

	/**
	 * Creates new error with the given properties and a message.
	 */
	public MixerError(String aName, String aCause, String aConsecuence, String aMsg) {
		this.name = aName;
		this.cause = aCause;
		this.consecuence = aConsecuence;
		// Only this constructor sets msg; the other two leave it null.
		this.msg = aMsg;
	}

	// ------------
	// Instance
	// ------------

	/**
	 * Checks if this object is the MixerError "NO ERROR"
	 * 
	 * @return true if not "NO ERROR", else false;
	 */
	public boolean hasError() {
		// The literal goes first, so a null name gives no exception and counts as an error. Any
		// instance renamed to "NO ERROR" counts as no error.
		return !"NO ERROR".equals(this.name);
	}

	// ----------------
	// Getters/Setters
	// ----------------

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public String getConsecuence() {
		return consecuence;
	}

	public void setConsecuence(String consecuence) {
		this.consecuence = consecuence;
	}

	// ----------
	// To STRING
	// ----------

	@Override
	public String toString() {
		// String.format writes the text "null" for any field that is null. For the default
		// instance the message is therefore "...; null".
		return String.format("MixerError [%s]: %s (%s); %s", this.name, this.cause, this.consecuence, this.msg);
	}

}
