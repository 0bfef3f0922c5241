/*
 * Holds a static text helper that styles the part of a text between two markers.
 */
package hu.zalrora.msd.CreepyTales;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/**
 * Text helpers
 *
 */
public class Utils 
{
	/**
	 * Gives the text between the first two tokens the styles and drops the two tokens. For
	 * example, "##NEW##: A" with token "##" becomes "NEW: A" with NEW styled. A text without two
	 * tokens is returned as it was.
	 * 
	 * @param text The text holding the tokens
	 * @param token The token marking the start and the end of the styled part
	 * @param cs The styles to apply
	 * @return The styled text
	 */
	public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs)
	{
		String s = text.toString();
		int first = s.indexOf(token);
		// The second search starts just past the first token, so the two tokens never overlap. For
		// "##NEW##: A" with "##", first is 0 and the search from 2 gives second as 5.
		int second = first < 0 ? -1 : s.indexOf(token, first + token.length());
		
		if(second < 0)
		{
			return text;
		}
		
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		
		for(CharacterStyle c : cs)
		{
			// With no styles given, the tokens are still dropped but nothing is styled.
			ssb.setSpan(c, first + token.length(), second, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		// The later token is deleted first, so the index of the first token still holds. In the
		// example the span 2..5 survives the delete at 5..7 and then shifts to 0..3.
		ssb.delete(second, second + token.length());
		ssb.delete(first, first + token.length());
		
		return ssb;
	}
}
