/*
 * Shows the PIN entry screen: a ten-digit keypad whose taps go through onClick to the view model's
 * addDigit, plus separate listeners for biometric login, exit and clearing the PIN. The view model
 * is created lazily by ViewModelLazy, with a factory that wraps this activity. The screen reacts
 * to the view model's state and error LiveData through observers bound to this activity's
 * lifecycle, and back presses are swallowed.
 */
package info.weldanix.notepad_alarmclock.security.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import info.weldanix.notepad_alarmclock.view.BaseActivity;
import app.notepad.core.security.login.BiometricClickListener;
import app.notepad.core.security.login.ClearPasswordClickListener;
import app.notepad.core.security.login.ErrorEventObserver;
import app.notepad.core.security.login.ExitClickListener;
import app.notepad.core.security.login.StateObserver;
import info.weldanix.notepad_alarmclock.common.utils.AlarmUtils;
import info.weldanix.notepad_alarmclock.common.prefs.AppSettings;

import info.weldanix.notepad_alarmclock.R;

import androidx.lifecycle.ViewModelLazy;

import kotlin.jvm.internal.Reflection;

public final class PasswordActivity extends BaseActivity implements View.OnClickListener {

    public static final int INITIAL_COUNT = 0;

    public final kotlin.Lazy viewModelLazy;

    public PasswordActivity() {
        super();
        // ViewModelLazy defers creating the view model until the first getViewModel call, which
        // happens in onCreate after the activity is attached.
        PasswordActivityFactory factory = new PasswordActivityFactory(this);
        this.viewModelLazy = new ViewModelLazy(Reflection.getOrCreateKotlinClass(PasswordActivityViewModel.class),
        new PasswordActivityStoreOwner(this), factory);
    }

    /**
     * Later calls return the same instance, because the lazy caches it and the view model store
     * keeps it across configuration changes.
     */
    public final PasswordActivityViewModel getViewModel() {
        return (PasswordActivityViewModel) viewModelLazy.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated views pick
        // it up.
        setTheme(AlarmUtils.getThemeStyle(AppSettings.getThemeId()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        ImageView biometricAuthIV = findViewById(R.id.biometric_auth_iv);
        biometricAuthIV.setOnClickListener(new BiometricClickListener(this));
        TextView exitTV = findViewById(R.id.exit_tv);
        exitTV.setOnClickListener(new ExitClickListener(this));

        // Only the ten digit views use this activity as their listener; biometric, exit and clear
        // have their own listeners, so onClick never receives them.
        TextView number0TV = findViewById(R.id.number_0_tv);
        number0TV.setOnClickListener(this);
        TextView number1TV = findViewById(R.id.number_1_tv);
        number1TV.setOnClickListener(this);
        TextView number2TV = findViewById(R.id.number_2_tv);
        number2TV.setOnClickListener(this);
        TextView number3TV = findViewById(R.id.number_3_tv);
        number3TV.setOnClickListener(this);
        TextView number4TV = findViewById(R.id.number_4_tv);
        number4TV.setOnClickListener(this);
        TextView number5TV = findViewById(R.id.number_5_tv);
        number5TV.setOnClickListener(this);
        TextView number6TV = findViewById(R.id.number_6_tv);
        number6TV.setOnClickListener(this);
        TextView number7TV = findViewById(R.id.number_7_tv);
        number7TV.setOnClickListener(this);
        TextView number8TV = findViewById(R.id.number_8_tv);
        number8TV.setOnClickListener(this);
        TextView number9TV = findViewById(R.id.number_9_tv);
        number9TV.setOnClickListener(this);
        TextView clearPwdTV = findViewById(R.id.clear_pwd_tv);
        clearPwdTV.setOnClickListener(new ClearPasswordClickListener(this));

        // These observers are tied to this activity's lifecycle and stop receiving updates once it
        // is destroyed.
        getViewModel().errorEvent.observe(this, new ErrorEventObserver(this));
        getViewModel().state.observe(this, new StateObserver(this));
    }


    @Override
    public void onClick(View view) {
        // A null view yields a null id, and then no branch matches, so the click is ignored; any
        // id other than the ten digits is ignored the same way.
        Integer viewID = view == null ? null : view.getId();
        if (viewID != null && viewID == R.id.number_0_tv) {
            // Each digit is passed as a one-character string; addDigit drops it once four digits
            // are stored.
            getViewModel().addDigit("0");
        }
        else if (viewID != null && viewID == R.id.number_1_tv) {
            getViewModel().addDigit("1");
        }
        else if (viewID != null && viewID == R.id.number_2_tv) {
            getViewModel().addDigit("2");
        }
        else if (viewID != null && viewID == R.id.number_3_tv) {
            getViewModel().addDigit("3");
        }
        else if (viewID != null && viewID == R.id.number_4_tv) {
            getViewModel().addDigit("4");
        }
        else if (viewID!= null && viewID == R.id.number_5_tv) {
            getViewModel().addDigit("5");
        }
        else if (viewID != null && viewID == R.id.number_6_tv) {
            getViewModel().addDigit("6");
        }
        else if (viewID != null && viewID ==R.id.number_7_tv) {
            getViewModel().addDigit("7");
        }
        else if (viewID != null && viewID == R.id.number_8_tv) {
            getViewModel().addDigit("8");
        }
        else if (viewID != null && viewID == R.id.number_9_tv) {
            getViewModel().addDigit("9");
        }
    }

    /**
     * Leaving out the super call is what stops back from finishing the activity.
     */
    @Override
    public void onBackPressed() {
        // запрещаем возврат на главный экран
    }
}
