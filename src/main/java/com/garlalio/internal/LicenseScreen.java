/*
 * A car-app screen that reports a licence check. While checking is true, onGetTemplate returns a
 * loading message; otherwise it returns a message formatted with attempts, with the text picked
 * from status. The constructor registers a ScreenLifecycleObserver and calls DeviceIds.init with
 * the car context. It then posts to the main executor a DispatchTask3 built from the licence
 * result, the context and the supplier. onGetTemplate reads checking, status and attempts on every
 * call, so it reflects their values at the moment the host asks for a template.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Supplier;

/**
 * Màn hình hiển thị trạng thái kiểm tra giấy phép trên xe.
 */
public final class LicenseScreen extends Screen {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int attempts = 10;
    public boolean checking = true;
    public String status = "license-inactive";

    public LicenseScreen(CarContext ctx, Supplier supplier) {
        super(ctx);
        getLifecycle().addObserver(new ScreenLifecycleObserver(this, 2));
        Handler mainHandler = MainHandlerHolder.handler;
        DeviceIds.init(ctx);
        // carLicenceStatus runs inside the lambda, so the licence check happens when the main
        // executor runs the task, not during construction.
        ctx.getMainExecutor().execute(() -> new DispatchTask3(this, carLicenceStatus(ctx), ctx, supplier, 4).run());
    }

    /** A licence that is not valid, or a refused integrity check, reads as an inactive licence. */
    static StatusResult carLicenceStatus(Context context) {
        try {
            // A valid licence returns the shared StatusResult.OK; any other outcome builds a new
            // inactive result.
            return new GoogleLicenseAuth(context).hasValidLicense() ? StatusResult.OK : new StatusResult("license-inactive", false);
        } catch (SecurityException refused) {
            return new StatusResult("license-inactive", false);
        }
    }

    @Override
    public Template onGetTemplate() {
        int r;

        if (this.checking) {
            CharSequence localizedString = AndroidUtil.getLocalizedString(getCarContext(), R.string.license_checking);
            MessageTemplate.Builder builder = new MessageTemplate.Builder(localizedString);
            builder = builder.setLoading(true);
            return builder.build();
        } else {
            // Only network-error and server-error choose the network message; every other status,
            // including the initial license-inactive, shows the car-missing message.
            if (!"network-error".equals(status) && !"server-error".equals(status)) {
                r = R.string.license_car_missing;
                Integer integerObj = Integer.valueOf(attempts);
                CharSequence localizedFormat = AndroidUtil.getLocalizedFormat(getCarContext(), r, integerObj);
                MessageTemplate.Builder builder = new MessageTemplate.Builder(localizedFormat);
                return builder.build();
            }
            r = R.string.license_car_network;
            Integer integerObj = Integer.valueOf(attempts);
            CharSequence localizedFormat = AndroidUtil.getLocalizedFormat(getCarContext(), r, integerObj);
            MessageTemplate.Builder builder = new MessageTemplate.Builder(localizedFormat);
            return builder.build();
        }
    }
}
