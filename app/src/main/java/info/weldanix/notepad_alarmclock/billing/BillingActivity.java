/*
 * Shows a purchase screen: onCreate inflates the layout, collects seven price cells, attaches
 * click listeners to the title, back card, buy button and every cell, then subscribes to the view
 * model's state and purchase LiveData. The BillingViewModel is obtained lazily from this
 * activity's ViewModelStore through its default factory, so it is resolved on first access and
 * kept across configuration changes.
 */
package info.weldanix.notepad_alarmclock.billing;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelLazy;

import app.notepad.core.billing.BackClickListener;
import app.notepad.core.billing.BillingStateObserver;
import app.notepad.core.billing.BillingViewModel;
import app.notepad.core.billing.BuyClickListener;
import app.notepad.core.billing.MotivationClickListener;
import app.notepad.core.billing.PriceClickListener;
import app.notepad.core.billing.PurchaseObserver;

import info.weldanix.notepad_alarmclock.R;
import info.weldanix.notepad_alarmclock.view.BaseActivity;

import java.util.List;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class BillingActivity extends BaseActivity {
    public static final int DEFAULT_INDEX;
    /**
     * Set in onCreate in layout order, price_1 at index 0 through price_7 at index 6; null until
     * then.
     */
    public List<? extends LinearLayout> priceCells;
    public String priceText = "";
    /**
     * On first getValue it fetches or creates the BillingViewModel from the store; later calls
     * return that same instance.
     */
    public final Lazy viewModel;

    static {
        DEFAULT_INDEX = 0;
    }

    public BillingActivity() {
        DefaultFactoryProvider factoryProducer = new DefaultFactoryProvider(this);
        // The class is turned into the Kotlin class object that ViewModelLazy expects; the store
        // and factory producers run only on first getValue, so building this in the constructor is
        // allowed.
        viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(BillingViewModel.class),
                new ViewModelStoreProvider(this), factoryProducer);
    }

    @Override
    public BillingViewModel getViewModel() {
        // Must not run before onCreate, because the default factory needs the activity to be
        // attached to its application.
        return (BillingViewModel) viewModel.getValue();
    }

    public final void setPriceText(String text) {
        // Throws at once if text is null, so this setter never stores null.
        Intrinsics.checkNotNullParameter(text, "<set-?>");
        priceText = text;
    }

    public abstract static class BillingState {
        public BillingState(DefaultConstructorMarker marker) {}

        public BillingState() {}

        public static final class IdleState extends BillingState {
            public IdleState() {
                super(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which would otherwise return null and fail on
        // the casts' later use.
        setContentView(R.layout.activity_billing);

        priceCells = java.util.Arrays.asList(new LinearLayout[]{
                (LinearLayout) findViewById(R.id.price_1_container_cell),
                (LinearLayout) findViewById(R.id.price_2_container_cell),
                (LinearLayout) findViewById(R.id.price_3_container_cell),
                (LinearLayout) findViewById(R.id.price_4_container_cell),
                (LinearLayout) findViewById(R.id.price_5_container_cell),
                (LinearLayout) findViewById(R.id.price_6_container_cell),
                (LinearLayout) findViewById(R.id.price_7_container_cell)
        });

        ((TextView) findViewById(R.id.motivation_title)).setOnClickListener(new MotivationClickListener(this));
        ((CardView) findViewById(R.id.back_cv)).setOnClickListener(new BackClickListener(this));
        ((CardView) findViewById(R.id.buy_btn)).setOnClickListener(new BuyClickListener(this));

        // Добавляем обработчик на все ячейки прайса
        PriceClickListener priceClickListener = new PriceClickListener(this);
        // One shared listener instance serves all seven cells.
        for (LinearLayout cell : priceCells) {
            cell.setOnClickListener(priceClickListener);
        }

        // Both observers follow this activity's lifecycle: they get updates only while it is
        // started and are removed when it is destroyed.
        getViewModel().stateLiveData.observe(this, new BillingStateObserver(this));
        getViewModel().purchaseLiveData.observe(this, new PurchaseObserver(this));
    }
}
