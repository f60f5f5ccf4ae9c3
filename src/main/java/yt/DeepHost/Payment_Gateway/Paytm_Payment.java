package yt.DeepHost.Payment_Gateway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.AndroidViewComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;

import yt.DeepHost.Payment_Gateway.Paytm.Config;
import yt.DeepHost.Payment_Gateway.Paytm.OnComplete;
import yt.DeepHost.Payment_Gateway.Paytm.OnError;
import yt.DeepHost.Payment_Gateway.Paytm.paytm_view;

@DesignerComponent(version = 4,
        category = ComponentCategory.EXTENSION,
        description = "<p>Paytm Payment Extension<br><br> <a href = \"https://www.youtube.com/c/ExampleChannel\" target = \"_blank\">Youtube Channel Link</a> </a></p>",
        nonVisible = true, iconName = "aiwebres/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.INTERNET,android.permission.ACCESS_NETWORK_STATE")
public final class Paytm_Payment extends AndroidNonvisibleComponent implements Component {
    private ComponentContainer container;

    public static final int VERSION = 1;
    public paytm_view paytm_view;
    /**
     * paytm turns true in onStart and false at any ending event; isCanceled_paytm is set by
     * onError and onCancel and cleared in onStart.
     */
    public static boolean paytm = false, isCanceled_paytm = false;
    public View paytm_layout;
    /**
     * PAY_URL keeps the URL of the most recent Paytm_Link call from any instance and is the value
     * Payment_Request_Paytm tests.
     */
    public static String PAY_URL = "", URL = "";
    public AndroidViewComponent component;
    public ViewGroup viewGroup;
    private Context context;
    private final Activity activity;

    public Paytm_Payment(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        context = container.$context();
        activity = container.$context();
    }

    @SimpleFunction
    @SuppressLint("ResourceType")
    public void Paytm_Link(AndroidViewComponent component, String URL) {
        // The flags are cleared first, so isLoading stays false unless the request below reaches
        // onStart.
        this.paytm = false;
        this.isCanceled_paytm = false;
        this.PAY_URL = URL;
        Config.one_time = true;
        this.component = component;
        // The layout must be built before Payment_Request_Paytm, which adds it to the component.
        paytm_layout = new paytm_view.layout(this.context);
        Payment_Request_Paytm();
        paytm_view = new paytm_view();
        // These listeners are set after the request; when the network check fails, onError has
        // already been raised directly.
        paytm_view.setOnError(new OnError() {
            @Override
            public void onError() {
                Paytm_Payment.this.onError();
            }
        });
        paytm_view.setOnComplete(new OnComplete() {
            @Override
            public void onComplete() {
                Paytm_Payment.this.onComplete();
            }
        });
    }

    @SimpleProperty
    public boolean isLoading() {
        return paytm;
    }

    @SimpleFunction
    public void Cancel_Payment() {
        // Confirmation is offered only while a payment is loading; otherwise nothing happens.
        if (paytm) {
            // The dialog cannot be dismissed by back or outside touch; No closes it and keeps the
            // payment going.
            new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setMessage("Are you sure you want to exit ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Paytm_Payment.this.paytm = false;
                    Paytm_Payment.this.isCanceled_paytm = true;
                    Paytm_Payment.this.onCancel();
                }
            }).setNegativeButton("No", null).show();
        }
    }

    @SimpleEvent
    public void onStart() {
        paytm = true;
        isCanceled_paytm = false;
        EventDispatcher.dispatchEvent(this, "onStart");
    }

    @SimpleEvent
    public void onComplete() {
        // isCanceled_paytm is left untouched on completion, and the layout is hidden but stays
        // inside the component.
        paytm = false;
        // paytm_layout is null before the first Paytm_Link call, so early events skip hiding it.
        if (paytm_layout != null) {
            paytm_layout.setVisibility(View.GONE);
        }
        EventDispatcher.dispatchEvent(this, "onComplete");
    }

    @SimpleEvent
    public void onError() {
        // Also called straight from Payment_Request_Paytm when the network check fails, before the
        // layout is attached.
        paytm = false;
        isCanceled_paytm = true;
        if (paytm_layout != null) {
            paytm_layout.setVisibility(View.GONE);
        }
        EventDispatcher.dispatchEvent(this, "onError");
    }

    @SimpleEvent
    public void onCancel() {
        paytm = false;
        isCanceled_paytm = true;
        if (paytm_layout != null) {
            paytm_layout.setVisibility(View.GONE);
        }
        EventDispatcher.dispatchEvent(this, "onCancel");
    }

    /**
     * Reports connected whenever any network is active, without testing internet reachability.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @SuppressLint("ResourceType")
    public void Payment_Request_Paytm() {
        if (!isNetworkConnected()) {
            onError();
        } else {
            if (PAY_URL.contains("https://")) {
                onStart();
                // A null component still raises onStart and sets loading, but nothing is
                // displayed.
                if (component != null) {
                    // The cast needs the component's view to be a ViewGroup; its current children
                    // are cleared so only the payment layout remains.
                    viewGroup = (ViewGroup) component.getView();
                    viewGroup.removeAllViews();
                    viewGroup.addView(paytm_layout);
                    paytm_layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
