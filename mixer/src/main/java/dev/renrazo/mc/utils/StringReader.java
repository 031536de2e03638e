/*
 * A cursor over a string for hand-written parsing. pos is the index, and current caches the char
 * at pos, or -1 once pos reaches the end. Every method that moves pos must refresh current: either
 * through nextChar(), which steps one place, or through setup(), after setting pos directly. Most
 * eat/expect/nextIs methods skip whitespace first; the *Exact methods do not. Lookahead that must
 * not consume anything works on a clone(), and the clone's pos is copied back only when the match
 * succeeds. until() and skipBrackets() treat bracketed groups and quoted literals as opaque, so
 * delimiters inside them are not seen.
 */
package dev.renrazo.mc.utils;

/**
 * Basic implementation of a reader for strings
 */
public class StringReader {

	protected String text;
	protected int pos;
	/**
	 * Char at pos, or -1 past the end. Kept in step with pos by setup() and nextChar().
	 */
	protected int current;

	// --------------
	// Constructors
	// --------------

	/**
	 * Constructs a StringReader with a text and the first position to read as
	 * argument.
	 */
	public StringReader(String text, int pos) {
		this.text = text;
		this.pos = pos;
		this.setup();
	}

	public StringReader(String text) {
		this(text, 0);
	}

	public StringReader() {
		this("");
	}

	// ------------
	// Instance
	// ------------

	/**
	 * Reads the next alphanumeric word and moves past it only if it matches the
	 * given word.
	 * 
	 * @return true if the first alphanumeric matches the word, false otherwise.
	 */
	public boolean alphaEat(String word) {
		// The clone makes this a pure lookahead on failure. nextAlphanumeric skips leading
		// whitespace and reads a whole word, so on " iffy" alphaEat("if") is false, while on "if
		// x" it is true and leaves pos right after "if".
		StringReader clone = this.clone();
		if (word.equals(clone.nextAlphanumeric())) {
			this.pos = clone.pos;
			this.setup();
			return true;
		}
		return false;
	}

	/**
	 * Remove the whitespace of the string if any, then checks if end is reached.
	 * 
	 * @return true if end was reached and whether string was empty or only filled
	 *         by whitespace; otherwise false.
	 */
	public boolean eatEnd() {
		this.delWhitespace();
		// True also for an empty or all-whitespace remainder.
		return this.isFinished();
	}

	/**
	 * Illegal if end is not reached after removing whitespace.
	 * 
	 * @see StringReader#eatEnd()
	 */
	public void expectEnd(String illegal) {
		if (this.eatEnd()) {
			return;
		}
		throw new RuntimeException(illegal);
	}

	/**
	 * Read until the first newline characther found, or until end of string. The
	 * newline characther is not included in the String.
	 * 
	 * @return line of text if any, empty string otherwise.
	 */
	public String nextLine() {
		int start = this.pos;
		while (this.current != -1 && this.current != '\n') {
			this.nextChar();
		}
		// If no newline exists, this runs to the end of the text. The newline itself is left
		// unconsumed, so the next call starts on it.
		return this.text.substring(start, this.pos);
	}

	/**
	 * Recorre el texto hasta que el caracter dado es encontrado devolviendo todo
	 * caracter recorrido hasta que se encontró el caracter. El caracter encontrado
	 * NO queda incluido en el string
	 * 
	 * @return String desde la posicion en {@code pos} hasta la primera
	 *         ocurrencia del caracter. Incluyendo espacios en blanco si los
	 *         hubiera.
	 */
	public String until(char c) {
		int start = this.pos;
		while (this.current != -1) {
			// Whole groups and literals are jumped over, so until(',') on "f(a,b), c" returns
			// "f(a,b)". The ',' inside the parentheses is never tested.
			while (this.nextIsIn("({[\"'")) { this.skipBrackets(); }
			if (this.current == c) {
				break;
			}
			this.nextChar();
		}

		// Keeps pos no greater than the text length, so the substring below cannot go out of
		// range.
		this.fixLenght();
		return this.text.substring(start, this.pos);
	}

	public String readBrackets() {
		int start = this.pos;
		// skipBrackets may skip whitespace before the opening bracket, and that whitespace is part
		// of the returned text. If nothing bracket-like comes next, the result is only that
		// whitespace.
		this.skipBrackets();

		return this.text.substring(start, this.pos);
	}

	public void skipBrackets() {
		// Each branch consumes an opening delimiter and scans, recursing on nested openers, until
		// it finds its own closer. expect() then consumes the closer or throws with the given
		// message. If no opener comes next, only whitespace is consumed.
		if (this.nextIs('"', 0)) {
			this.skipString();
		} else if (this.eat('(')) {
			while (this.current != -1) {
				while (this.nextIsIn("({[\"'")) { this.skipBrackets(); }
				if (this.current == ')') {
					break;
				}
				this.nextChar();
			}
			this.expect(')', "Bracket does not closes correctly, missing ')'!");
		} else if (this.eat('{')) {
			while (this.current != -1) {
				while (this.nextIsIn("({[\"'")) { this.skipBrackets(); }
				if (this.current == '}') {
					break;
				}
				this.nextChar();
			}
			this.expect('}', "Bracket does not closes correctly, missing '}'!");
		} else if (this.eat('[')) {
			while (this.current != -1) {
				while (this.nextIsIn("({[\"'")) { this.skipBrackets(); }
				if (this.current == ']') {
					break;
				}
				this.nextChar();
			}
			this.expect(']', "Bracket does not closes correctly, missing ']'!");
		} else if (this.eat('\'')) {
			// A char literal covers exactly one char, or a backslash plus one char, followed by
			// the closing quote. The escape itself is not checked here.
			if (this.current == '\\') {
				this.nextChar();
			}
			this.nextChar();
			this.expect('\'', "Invalid char literal expressed");
		}
	}

	public void skipString() {
		if (this.eat('"')) {
			while (this.current != -1 && !(this.current == '"')) {
				// The char after a backslash is stepped over, so an escaped quote does not end the
				// string.
				if (this.current == '\\') {
					this.nextChar();
				}
				this.nextChar();
			}
			this.expect('"', "String does not closes correctly, missing '\"'!");
		}
	}

	/**
	 * 
	 * @return Character in single quotes, escape sequences allowed, or -1 if no
	 *         single quote comes next.
	 */
	public int nextCharacter() {
		if (this.eat('\'')) {
			if (this.current == '\\') {
				this.nextChar();
				// current is overwritten with the decoded char, but text is not changed; the
				// following nextChar() reads from text again. For example, '\n' in the source
				// yields the newline char.
				this.current = this.escapedChar((char) this.current);
			}
			char c = (char) this.current;
			this.nextChar();
			this.expect('\'', "Invalid char literal expressed");
			// Returned widened to int, so -1 stays distinct from any char.
			return c;
		}
		return -1;
	}

	/**
	 * 
	 * @return String enclosed by double quotes like: "String"
	 */
	public String nextString() {
		if (this.eat('"')) {
			StringBuilder sb = new StringBuilder();
			while (this.current != -1 && !(this.current == '"')) {
				if (this.current == '\\') {
					this.nextChar();
					// For example, the source "a\"b" yields a"b. An unknown escape throws from
					// escapedChar.
					this.current = this.escapedChar((char) this.current);
				}
				sb.append((char) this.current);
				this.nextChar();
			}
			this.expect('"', "String does not closes correctly, missing '\"'!");
			return sb.toString();
		}
		return null;
	}

	public char escapedChar(char c) {
		switch (c) {
		case 'b':
			return '\b';
		case 't':
			return '\t';
		case 'n':
			return '\n';
		case 'r':
			return '\r';
		case '"':
			return '"';
		case '\'':
			return '\'';
		case '\\':
			return '\\';
		default:
			// Only the seven escapes above are accepted; anything else, such as \x, throws.
			throw new RuntimeException(String.format("Character \\%s is invalid!", c));
		}
	}

	public boolean nextIsBrackets() {
		this.delWhitespace();
		// Unlike until(), this set includes the closing brackets.
		return this.nextIsIn("(){}[]\"'");
	}

	public double nextNumber() {
		try {
			return Double.parseDouble(this.nextWord());
		} catch (NumberFormatException e) {
			// NaN, not an exception, for a non-numeric word and for the empty word at the end of
			// the text.
			return Double.NaN;
		}
	}

	/**
	 * Corre tanto como sea posible hasta que encuentre un espacio.
	 * 
	 * @return La palabra recorrida.
	 */
	public String nextWord() {
		this.delWhitespace();
		int start = this.pos;
		// Stops at the first whitespace char or at the end, so at the end it returns an empty
		// string.
		while (!Character.isWhitespace(this.current) && this.current != -1) {
			this.nextChar();
		}
		return this.text.substring(start, this.pos);
	}

	public String nextAlphanumeric() {
		this.delWhitespace();
		int start = this.pos;
		while (this.nextIsAlphanumeric()) {
			this.nextChar();
		}
		return this.text.substring(start, this.pos);
	}

	public boolean nextIsLetter() {
		// ASCII a-z and A-Z only; accented and other Unicode letters are not letters here.
		if ((this.current >= 97 && this.current <= 122) || (this.current >= 65 && this.current <= 90)) {
			return true;
		}
		return false;
	}

	public boolean nextIsNumber() {
		// Accepts '.' as part of a number, unlike nextIsInteger.
		if ((this.current >= 48 && this.current <= 57) || this.current == '.') {
			return true;
		}
		return false;
	}

	public boolean nextIsInteger() {
		if ((this.current >= 48 && this.current <= 57)) {
			return true;
		}
		return false;
	}

	public boolean nextIsAlphanumeric() {
		if (this.nextIsInteger() || this.nextIsLetter() || this.current == '_') {
			return true;
		}
		return false;
	}

	public boolean nextIsIn(String in) {
		return in.contains(this.asString());
	}

	public boolean nextIs(String s, int offset) {
		this.delWhitespace();
		// Only tests, never consumes, but it still skips whitespace. offset counts from the
		// position after that whitespace.
		if (this.text.startsWith(s.trim(), this.pos + offset)) {
			return true;
		}
		return false;
	}

	/**
	 * Expects the given string to come next after removing whitespace.
	 */
	public void expect(String s, String illegal) {
		if (this.eat(s)) {
			return;
		}
		throw new RuntimeException(illegal);
	}

	public void fixLenght() {
		if (this.pos > this.text.length()) {
			this.pos = this.text.length();
		}
	}

	public boolean eat(String s) {
		this.delWhitespace();
		s = s.trim();
		if (this.text.startsWith(s, this.pos)) {
			// nextChar(int) moves pos and recomputes current through setup().
			this.nextChar(s.length());
			return true;
		}
		return false;
	}

	public boolean nextIsWhiteSpace() {
		return Character.isWhitespace(this.current);
	}

	/**
	 * Expect a character without removing whitespace.
	 */
	public void expectExact(char c, String msg) {
		if (this.eatExact(c)) {
			return;
		}
		throw new RuntimeException(msg);
	}

	public boolean eatExact(char c) {
		if (this.current == c) {
			this.nextChar();
			return true;
		}
		return false;
	}

	public boolean nextIs(char c, int offset) {
		this.delWhitespace();
		// A negative offset that lands before index 0 reaches charAt in relative() and throws.
		if (this.relative(offset) == c) {
			return true;
		}
		return false;
	}

	public String finish() {
		int start = this.pos;
		this.pos = this.text.length();
		this.setup();
		return this.text.substring(start);
	}

	public void expect(char c, String msg) {
		if (this.eat(c)) {
			return;
		}
		throw new RuntimeException(msg);
	}

	public boolean eat(char c, int times) {
		StringReader clone = this.clone();
		int t = 0;
		// Counts every repeat of c, with whitespace allowed between them, and commits only on an
		// exact count. With times 2, "= =" succeeds, while "===" fails and pos is left unchanged.
		while (clone.eat(c)) {
			t++;
		}
		if (t == times) {
			this.pos = clone.pos;
			this.setup();
			return true;
		}
		return false;

	}

	public boolean eat(char c) {
		this.delWhitespace();

		if (this.current == c) {
			this.nextChar();
			return true;
		}
		return false;
	}

	public int delWhitespace() {
		int i = 0;
		while (Character.isWhitespace(this.current)) {
			this.nextChar();
			i++;
		}
		return i;
	}

	public int relative(int p) {
		int rp = this.pos + p;
		// Looks at text without moving the cursor, returning -1 past the end.
		return rp < this.text.length() ? this.text.charAt(rp) : -1;
	}

	public void setPos(int p) {
		this.pos = p;
		this.setup();
	}

	public void advance(int p) {
		this.pos += p;
		this.setup();
	}

	public void nextChar(int p) {
		this.pos += p;
		this.setup();
	}

	public void nextChar() {
		// Pre-increments pos before reading, so a call at the end still pushes pos one further.
		// until() guards against this with fixLenght().
		this.current = ++this.pos < this.text.length() ? this.text.charAt(this.pos) : -1;
	}

	public void setup() {
		// Must run after any direct change to pos or text.
		this.current = this.pos < this.text.length() ? this.text.charAt(this.pos) : -1;
	}

	public boolean charInvalid() {
		if (this.current < 0) {
			return true;
		}
		return false;
	}

	public String asString() {
		return Character.toString((char) this.current);
	}

	public void reset(String text, int pos) {
		this.text = text;
		this.pos = pos;
		this.setup();
	}

	public boolean isFinished() {
		if (this.pos >= this.text.length()) {
			return true;
		}
		return false;
	}

	public int getPos() {
		return this.pos;
	}

	public void move(int i) {
		this.pos += i;
		this.setup();
	}

	public String sample(int n) {
		return this.sample(n, this.pos);
	}

	public String sample(int n, int pos) {
		String copy = "";
		// Returns 2n+1 chars centred on pos, with a space for each index outside the text. For
		// text "abc" with n 1 and pos 0, it gives " ab".
		for (int i = -n; i <= n; i++) {
			int j = pos + i;

			if (j >= 0 && j < this.text.length()) {
				copy += this.text.charAt(j);
			} else {
				copy += ' ';
			}
		}
		return copy;
	}

	public int getChar() {
		return this.current;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// current, pos and text together define equality. Two readers on the same text at the same
		// pos normally match, since current is derived from them.
		result = prime * result + this.current;
		result = prime * result + this.pos;
		result = prime * result + ((this.text == null) ? 0 : this.text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		StringReader other = (StringReader) obj;
		if (this.current != other.current) {
			return false;
		}
		if (this.pos != other.pos) {
			return false;
		}
		if (this.text == null) {
			if (other.text != null) {
				return false;
			}
		} else if (!this.text.equals(other.text)) {
			return false;
		}
		return true;
	}

	@Override
	public StringReader clone() {
		// Only text and pos are copied. The constructor recomputes current from text, so a current
		// overwritten in nextCharacter or nextString is not carried over.
		return new StringReader(this.text, this.pos);
	}

}
