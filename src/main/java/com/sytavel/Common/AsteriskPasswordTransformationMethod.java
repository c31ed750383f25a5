/*
 * Masks password fields with asterisks: the transformation wraps the field's live text in a
 * sequence that reports '*' at every position while keeping the real length.
 */
package com.sytavel.Common;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/** Draws a TextView's text as asterisks; the text itself stays as set. */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new AsteriskSequence(source);
    }

    private static class AsteriskSequence implements CharSequence {
        private final CharSequence source;

        AsteriskSequence(CharSequence source) {
            this.source = source;
        }

        /**
         * Every index gives '*', so the field draws one asterisk per real character.
         */
        public char charAt(int index) {
            return '*';
        }

        public int length() {
            // The length follows the live source, so the mask grows and shrinks as the user types.
            return source.length();
        }

        public CharSequence subSequence(int start, int end) {
            // Returns the source's own characters for the range.
            return source.subSequence(start, end);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < length(); i++) {
                sb.append('*');
            }
            return sb.toString();
        }
    }
}
