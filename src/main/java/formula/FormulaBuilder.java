/*
 * Turns a whitespace-separated postfix string into a tree of Formula objects using a stack, and
 * also builds a fraction of two polynomials in s from six coefficients. buildFormula reads one
 * token at a time, pops the operands of each recognised operator and pushes the new node, so
 * operands must come before their operator and the last node pushed is the result.
 */
package formula;

public class FormulaBuilder {
	private FormulaBuilder() {
	}

	/**
	 * <p>Builds a formula, given a string in reverse-Polish form.
	 * Items are separated by whitespace.  Each operator pops its
	 * subformulas from the stack and pushes the result; the
	 * formula left on top of the stack at the end is returned.
	 *
	 * formula  arguments  something else
	 *    +         2
	 *    -         2
	 *    =         2
	 *    *         2      places them side by side
	 *    /         2      fraction
	 *    )         1      parentheses
	 *    R         1      Root (big V)
	 *    ^         2      superscript
	 *    @         2      subscript
	 *    !         1      draws !
	 *    ~         1      draws a leading -
	 *    M         3      sideways M (bottom, top, body)
	 *    S         3      big S (bottom, top, body)
	 *    pi        0      draws the pi symbol
	 *
	 * Anything else is taken as text.
	 */
	public static Formula buildFormula(String string) {
		Stack s = new Stack();
		int i = 0;

		// Leading blanks are skipped here, and each token's own trailing blanks are skipped after
		// it is read, so every pass of the outer loop starts on a non-blank character or at the
		// end.
		while (i < string.length() &&
			Character.isWhitespace(string.charAt(i)))
			++i;
		while (i < string.length()) {
			String thisSymbol = "";

			while (i < string.length() &&
				!Character.isWhitespace(string.charAt(i))) {
				thisSymbol += string.charAt(i++);
			}
			while (i < string.length() &&
				Character.isWhitespace(string.charAt(i)))
				++i;
			// Binary operators pop the right operand first: "a b -" pops b, then a, and builds a,
			// "-", b from left to right. Too few operands make java.util.Stack.pop throw
			// EmptyStackException.
			if (thisSymbol.equals("+")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Concatenation(a, new Text("+"), b));
			}
			else if (thisSymbol.equals("-")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Concatenation(a, new Text("-"), b));
			}
			else if (thisSymbol.equals("=")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Concatenation(a, new Text("="), b));
			}
			else if (thisSymbol.equals("*")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Concatenation(a, b));
			}
			else if (thisSymbol.equals("/")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Pile(a, b));
			}
			else if (thisSymbol.equals(")")) {
				Formula a = s.pop();
				s.push(new Bracket(a));
			}
			else if (thisSymbol.equals("R")) {
				Formula a = s.pop();
				s.push(new BigVThing(a));
			}
			else if (thisSymbol.equals("^")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Raise(a, b));
			}
			else if (thisSymbol.equals("@")) {
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new Index(a, b));
			}
			else if (thisSymbol.equals("!")) {
				Formula a = s.pop();
				s.push(new Concatenation(a, new Text("!")));
			}
			else if (thisSymbol.equals("~")) {
				Formula a = s.pop();
				s.push(new Concatenation(new Text("-"), a));
			}
			else if (thisSymbol.equals("M")) {
				// Three-operand forms pop the body, then the top, then the bottom, so "0 n x M"
				// gives bottom 0, top n and body x.
				Formula c = s.pop();
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new SidewaysMThing(a, b, c));
			}
			else if (thisSymbol.equals("S")) {
				Formula c = s.pop();
				Formula b = s.pop();
				Formula a = s.pop();
				s.push(new BigSThing(a, b, c));
			}
			else if (thisSymbol.equals("pi")) {
				s.push(new Text("\u03c0"));
			}
			else {
				// Every other token, numbers included, becomes a Text leaf, so an operator
				// character joined to other characters, as in "a+", is shown as plain text.
				s.push(new Text(thisSymbol));
			}
		}

		// Only the top node is returned and any nodes left below it are dropped; an empty or
		// all-blank string leaves the stack empty, so this pop throws.
		return s.pop();
	}

	/**
	 * Small wrapper around the raw java.util.Stack that keeps the cast to Formula in one place.
	 */
	private static class Stack {
		private java.util.Stack realStack;

		public Stack() {
			realStack = new java.util.Stack();
		}

		public void push(Formula f) {
			realStack.push(f);
		}

		public Formula pop() {
			return (Formula)realStack.pop();
		}
	}

	/**
	 * Builds a Pile whose top is the first three coefficients as a polynomial in s and whose
	 * bottom is the last three. Each side adds its nonzero terms highest power first, joined by
	 * "+" texts, and a side whose three coefficients are all zero stays null.
	 */
	public static Formula buildFormulaTF2(double topSquareCoeff,
		double topLinearCoeff, double topConstant,
		double bottomSquareCoeff, double bottomLinearCoeff, double botomConstant) {

		Formula top = null;
		Formula squareTerm = null, linearTerm = null, constantTerm = null;
		Formula bottom = null;

		if (topSquareCoeff != 0.0) {
			// Only the numerator's s squared term leaves out a coefficient of 1. The linear terms
			// and every denominator term print the coefficient, so 1.0 shows as the text "1.0".
			if (topSquareCoeff == 1.0)
				squareTerm = new Raise(new Text("s"), new Text("2"));
			else
				squareTerm = new Concatenation(new Text(Double.toString(topSquareCoeff)),
					new Raise(new Text("s"), new Text("2")));

			top = squareTerm;
		}

		if (topLinearCoeff != 0.0) {
			linearTerm = new Concatenation(new Text(Double.toString(topLinearCoeff)),
				new Raise(new Text("s"), new Text("1")));

			if (top!=null) {
				top = new Concatenation(top, new Text("+"), linearTerm);
			}
			else
				top = linearTerm;
		}

		if (topConstant != 0.0) {
			constantTerm = new Text(Double.toString(topConstant));

			if (top!=null) {
				top = new Concatenation(top, new Text("+"), constantTerm);
			}
			else
				top = constantTerm;
		}

		if (bottomSquareCoeff != 0.0) {
			squareTerm = new Concatenation(new Text(Double.toString(bottomSquareCoeff)),
				new Raise(new Text("s"), new Text("2")));

			bottom = squareTerm;
		}

		if (bottomLinearCoeff != 0.0) {
			linearTerm = new Concatenation(new Text(Double.toString(bottomLinearCoeff)),
				new Raise(new Text("s"), new Text("1")));

			if (bottom!=null) {
				bottom = new Concatenation(bottom, new Text("+"), linearTerm);
			}
			else
				bottom = linearTerm;
		}

		if (botomConstant != 0.0) {
			constantTerm = new Text(Double.toString(botomConstant));

			if (bottom!=null) {
				bottom = new Concatenation(bottom, new Text("+"), constantTerm);
			}
			else
				bottom = constantTerm;
		}

		return new Pile(top, bottom);
	}
}
