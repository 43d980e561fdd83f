package brameza.commerce.views;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import brameza.commerce.utils.RootChecker;

/**
 * Watches, while a payment code is on screen, for device risks that could leak the code: a
 * rooted device, an attached debugger, a loaded hooking framework, or a second display (screen
 * mirroring or recording to a virtual display). Between start() and stop() it checks every few
 * seconds and tells the listeners each risk once, on the main thread, by its name.
 */
public class SecurityMonitor {

	public interface SecurityListener {
		void onSecurityEvent(String message);
	}

	public static final String RISK_ROOT = "root";
	public static final String RISK_DEBUGGER = "debugger";
	public static final String RISK_HOOK = "hook";
	public static final String RISK_EXTERNAL_DISPLAY = "external_display";

	private static final long CHECK_INTERVAL_MS = 3000;
	private static final String[] HOOK_CLASSES = {"de.robv.android.xposed.XposedBridge",
			"com.saurik.substrate.MS$2"};

	private static SecurityMonitor instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<SecurityListener> listeners = new CopyOnWriteArrayList<>();
	private final Set<String> reported = new HashSet<>();
	private boolean running;

	private final Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			for (String risk : detectRisks()) {
				if (reported.add(risk)) {
					for (SecurityListener listener : listeners) {
						listener.onSecurityEvent(risk);
					}
				}
			}
			handler.postDelayed(this, CHECK_INTERVAL_MS);
		}
	};

	private SecurityMonitor(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized SecurityMonitor getInstance(Context context) {
		if (instance == null) {
			instance = new SecurityMonitor(context);
		}
		return instance;
	}

	/** Replaces all listeners by this one. */
	public void setListener(SecurityListener listener) {
		listeners.clear();
		listeners.add(listener);
	}

	public void addListener(SecurityListener listener) {
		listeners.add(listener);
	}

	public void start() {
		if (running) {
			return;
		}
		running = true;
		reported.clear();
		handler.post(checkTask);
	}

	public void stop() {
		running = false;
		handler.removeCallbacks(checkTask);
	}

	private Set<String> detectRisks() {
		Set<String> risks = new HashSet<>();
		if (RootChecker.isRooted()) {
			risks.add(RISK_ROOT);
		}
		if (Debug.isDebuggerConnected()) {
			risks.add(RISK_DEBUGGER);
		}
		for (String name : HOOK_CLASSES) {
			try {
				Class.forName(name, false, ClassLoader.getSystemClassLoader());
				risks.add(RISK_HOOK);
			} catch (ClassNotFoundException | LinkageError e) {
				// not loaded
			}
		}
		DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
		if (displayManager != null && displayManager.getDisplays().length > 1) {
			risks.add(RISK_EXTERNAL_DISPLAY);
		}
		return risks;
	}
}
