package com.jkb.vcedittext;

/**
 * Stand-in for the verification-code view library (not served here): its listener type.
 */
public interface VerificationAction {

    interface OnVerificationCodeChangedListener {
        void onVerCodeChanged(CharSequence s, int start, int before, int count);

        void onInputCompleted(CharSequence s);
    }
}
