package info.weldanix.notepad_alarmclock.security.login;

import android.content.Context;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.LiveData;

import app.notepad.core.data.SessionState;
import app.notepad.core.security.SecurityManager;
import app.notepad.core.security.login.PasswordState;
import app.notepad.core.ui.common.Event;
import app.notepad.core.util.extensions.AlarmUtils;
import app.notepad.core.util.settings.AppSettings;

import info.weldanix.notepad_alarmclock.R;

import java.util.concurrent.Executor;

import m.s.c0;
import m.s.l0;

import r.q.c.j;

/**
 * Keeps the PIN typed so far, at most four digits, and publishes screen state and one-off error
 * messages. Unlocking clears SessionState.authRequired.
 */
public final class PasswordActivityViewModel extends l0 {

    public BiometricPrompt.d promptInfo;
    public Executor executor;
    public final SecurityManager securityManager;
    public final Context context;
    public final BiometricPrompt.a authCallback;
    public final c0<PasswordState> mutableState;
    public final StringBuilder pinBuffer;
    public final LiveData<PasswordState> state;
    public final c0<Event<String>> errorEvent;

    public PasswordActivityViewModel(
            SecurityManager securityManager,
            BiometricPrompt.d promptInfo,
            Executor executor,
            Context context) {
        super();
        j.e(securityManager, "securityManager");
        j.e(promptInfo, "biometricPromptInfo");
        j.e(executor, "executor");
        j.e(context, "context");
        this.securityManager = securityManager;
        this.promptInfo = promptInfo;
        this.executor = executor;
        this.context = context;
        // Must be set before line 438 reads it back; there the value is asserted non-null.
        this.mutableState = new c0(new PasswordState(false, false, ""));
        this.pinBuffer = new StringBuilder();
        LiveData liveState = this.mutableState;
        this.state = liveState;
        this.errorEvent = new c0();
        liveState = (LiveData)this.mutableState;
        boolean biometricAvailable = this.securityManager.isBiometricAvailable();
        Object currentState = ((LiveData)this.state).d();
        j.c(currentState);
        j.d(currentState, "state.value!!");
        // the mask marks the fields that keep their current value
        ((c0)liveState).l(PasswordState.copy((PasswordState)currentState, biometricAvailable, false, null, 6));
        this.authCallback = (BiometricPrompt.a)(new BiometricPrompt.a() {
            @Override
            public void a(BiometricPrompt.b_2 result) {
                j.e(result, "result");
                // A successful biometric result unlocks exactly as a correct PIN does.
                PasswordActivityViewModel.this.unlock();
            }
        });
    }

    public void unlock() {
        c0 stateData = this.mutableState;
        Object currentState = this.state.d();
        j.c(currentState);
        j.d(currentState, "state.value!!");
        // 5 is binary 101: the first and third fields stay, and only the second becomes true.
        stateData.l(PasswordState.copy((PasswordState)currentState, false, true, null, 5));
        SessionState session = SessionState.INSTANCE;
        SessionState.authRequired = false;
    }

    public void verifyPin() {
        StringBuilder placeHolder = new StringBuilder();
        CharSequence s = this.pinBuffer;
        int idx = 0;

        int position;
        // One star per digit, with a space after each except the fourth. Three digits give "* * *
        // ", four give "* * * *".
        for(int count = 0; idx < s.length(); ++idx) {
            position = count++;
            placeHolder.append("*");
            if (position != 3) {
                placeHolder.append(" ");
            }
        }

        c0 liveData = this.mutableState;
        LiveData stateData = this.state;
        Object value = stateData.d();
        j.c(value);
        j.d(value, "state.value!!");
        String placeHolderText = placeHolder.toString();
        j.d(placeHolderText, "placeHolder.toString()");
        // 3 is binary 011: only the third field takes the new placeholder.
        liveData.l(PasswordState.copy((PasswordState)value, false, false, placeHolderText, 3));
        value = this.pinBuffer.toString();
        AppSettings settings = AppSettings.INSTANCE;
        // Compared after every digit, not only once four have been entered.
        if (j.a(value, AppSettings.getPassword())) {
            this.unlock();
        } else if (this.pinBuffer.length() == 4) {
            // wrong PIN: report it and start over
            liveData = (c0)this.errorEvent;
            String message = this.context.getString(R.string.pwd_incorrect);
            j.d(message, "context.getString(R.string.pwd_incorrect)");
            liveData.l(new Event(message));
            // Clears the buffer, then redraws. The recursive call sees an empty buffer, so it
            // never reaches this branch again.
            AlarmUtils.clear(this.pinBuffer);
            this.verifyPin();
        }

    }

    public void addDigit(String digit) {
        j.e(digit, "digit");
        // Caps the PIN at four digits. Extra taps are ignored until a mismatch clears the buffer.
        if (this.pinBuffer.length() != 4) {
            this.pinBuffer.append(digit);
            this.verifyPin();
        }

    }


}
