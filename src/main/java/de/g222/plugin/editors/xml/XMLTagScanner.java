/*
 * Splits text into tokens for coloring: text quoted with double or single quotes becomes one token
 * drawn in the STRING color, and runs of whitespace are grouped by the detector.
 */
package de.g222.plugin.editors.xml;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class XMLTagScanner extends RuleBasedScanner {

	public XMLTagScanner(ColorManager manager) {
		IToken string =
				new Token(
					new TextAttribute(
						manager.getColor(IXMLColorConstants.STRING)));

		IRule[] rules = new IRule[3];

		// A backslash escapes the next character, so an escaped quote does not end the string, and
		// the closing quote must be on the same line.
		rules[0] = new SingleLineRule("\"", "\"", string, '\\');
		rules[1] = new SingleLineRule("'", "'", string, '\\');
		rules[2] = new WhitespaceRule(new XMLWhitespaceDetector());

		setRules(rules);
	}
}
