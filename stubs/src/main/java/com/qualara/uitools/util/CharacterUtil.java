/* Replacement for the qualara UI toolkit's character helpers (com.qualara.uitools.util). */
package com.qualara.uitools.util;

import java.text.CharacterIterator;

/**
 * Character helpers.
 */
public class CharacterUtil
{
    /**
     * @param it a character iterator (e.g. styled text); its position is left unchanged
     * @return the characters from the iterator's begin index to its end index
     */
    public static String characterIteratorToString(CharacterIterator it)
    {
        if (it == null)
        {
            return null;
        }
        int saved = it.getIndex();
        StringBuilder sb = new StringBuilder(it.getEndIndex() - it.getBeginIndex());
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next())
        {
            sb.append(c);
        }
        it.setIndex(saved);
        return sb.toString();
    }
}
