/*
 * addDigit appends to a four-character buffer, and verifyPin redraws the masked placeholder and
 * compares the buffer with the stored password. unlock flips the state to unlocked. Every state
 * change copies the current LiveData value, which is why that value is asserted non-null before
 * each copy. A biometric success reaches the same unlock path through authCallback.
 */
package info.weldanix.notepad_alarmclock.security.login;

import android.content.Context;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.LiveData;

import info.weldanix.notepad_alarmclock.storage.SecurityState;
import app.notepad.core.security.SecurityManager;
import app.notepad.core.security.login.PasswordState;
import app.notepad.core.ui.common.Event;
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings;

import info.weldanix.notepad_alarmclock.R;

import java.util.concurrent.Executor;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

/**
 * Keeps the PIN typed so far, at most four digits, and publishes screen state and one-off error
 * messages. Unlocking clears SecurityState.locked.
 */
public final class PasswordActivityViewModel extends ViewModel {

    public BiometricPrompt.PromptInfo promptInfo;
    public Executor executor;
    public final SecurityManager securityManager;
    public final Context context;
    public final BiometricPrompt.AuthenticationCallback authCallback;
    public final MutableLiveData<PasswordState> mutableState;
    public final StringBuilder pinBuffer;
    /**
     * Both fields point at the same LiveData, so reads through state see every value set on
     * mutableState.
     */
    public final LiveData<PasswordState> state;
    public final MutableLiveData<Event<String>> errorEvent;

    public PasswordActivityViewModel(
            SecurityManager securityManager,
            BiometricPrompt.PromptInfo promptInfo,
            Executor executor,
            Context context) {
        super();
        Intrinsics.checkNotNullParameter(securityManager, "securityManager");
        Intrinsics.checkNotNullParameter(promptInfo, "biometricPromptInfo");
        Intrinsics.checkNotNullParameter(executor, "executor");
        Intrinsics.checkNotNullParameter(context, "context");
        this.securityManager = securityManager;
        this.promptInfo = promptInfo;
        this.executor = executor;
        this.context = context;
        // Must be set before it is read back below, where the value is asserted non-null.
        this.mutableState = new MutableLiveData(new PasswordState(false, false, ""));
        this.pinBuffer = new StringBuilder();
        this.state = this.mutableState;
        this.errorEvent = new MutableLiveData();
        boolean biometricAvailable = this.securityManager.isBiometricAvailable();
        Object currentState = this.state.getValue();
        Intrinsics.checkNotNull(currentState);
        // the mask marks the fields that keep their current value
        this.mutableState.setValue(PasswordState.copy((PasswordState)currentState, biometricAvailable, false, null, 6));
        // Only success is overridden; failures and errors fall back to the base callback's empty
        // methods.
        this.authCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                PasswordActivityViewModel.this.unlock();
            }
        };
    }

    public void unlock() {
        MutableLiveData stateData = this.mutableState;
        Object currentState = this.state.getValue();
        Intrinsics.checkNotNull(currentState);
        // Mask 5 (binary 101) keeps the first and third fields and sets the second to true.
        stateData.setValue(PasswordState.copy((PasswordState)currentState, false, true, null, 5));
        SecurityState.locked = false;
    }

    public void verifyPin() {
        StringBuilder placeHolder = new StringBuilder();
        CharSequence s = this.pinBuffer;
        int idx = 0;

        int position;
        // One star per stored digit, each followed by a space except the fourth: two digits give
        // "* * ", four give "* * * *".
        for(int count = 0; idx < s.length(); ++idx) {
            position = count++;
            placeHolder.append("*");
            if (position != 3) {
                placeHolder.append(" ");
            }
        }

        MutableLiveData liveData = this.mutableState;
        LiveData stateData = this.state;
        Object value = stateData.getValue();
        Intrinsics.checkNotNull(value);
        String placeHolderText = placeHolder.toString();
        // Mask 3 (binary 011) keeps the first two fields and replaces only the third with the
        // placeholder.
        liveData.setValue(PasswordState.copy((PasswordState)value, false, false, placeHolderText, 3));
        String enteredPin = this.pinBuffer.toString();
        // The check runs on every digit, so a stored password shorter than four digits unlocks as
        // soon as that many digits are typed.
        if (Intrinsics.areEqual(enteredPin, AppSettings.password())) {
            this.unlock();
        } else if (this.pinBuffer.length() == 4) {
            // wrong PIN: report it and start over
            String message = this.context.getString(R.string.pwd_incorrect);
            Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.pwd_incorrect)");
            this.errorEvent.setValue(new Event(message));
            // After clearing, the recursive call redraws an empty placeholder; its length-4 branch
            // cannot run again because the buffer is empty, so the recursion goes one level deep.
            this.pinBuffer.setLength(0);
            this.verifyPin();
        }

    }

    public void addDigit(String digit) {
        Intrinsics.checkNotNullParameter(digit, "digit");
        // Further digits are dropped once four are stored. A wrong four-digit PIN is always
        // cleared by verifyPin, so a full buffer remains only after a matching PIN.
        if (this.pinBuffer.length() != 4) {
            this.pinBuffer.append(digit);
            this.verifyPin();
        }

    }


}
