/*
 * Wires every object graph the app injects. The Builder demands an Application; initialize() then
 * turns it into providers, each factory holding the providers it depends on. OkHttpClient and
 * Repository are built on first use and then reused, while the other module providers call
 * NetworkModule again on each request. inject(XuePayApplication) hands the application a
 * dispatcher over activityInjectorFactories(). Most activity injectors call
 * injectBaseDaggerActivity(), which gives the activity dispatchers for support and framework
 * fragments, and the fragment map then reaches MessageJPushFragment and the other fragments.
 */
package com.brameza.xuepay.di;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.brameza.xuepay.data.Repository;
import com.brameza.xuepay.ui.activity.LockSettingsActivity;
import com.brameza.xuepay.ui.dialog.FingerprintDialogFragment;
import com.brameza.xuepay.ui.activity.ManageAppsActivity;
import com.brameza.xuepay.ui.activity.SearchActivity;
import com.brameza.xuepay.ui.fragment.AppsFragment;
import com.brameza.xuepay.util.CacheHelper;
import com.brameza.xuepay.util.fingerprint.FingerprintStore;
import com.brameza.xuepay.vivowalletnfc.ui.activity.TestActivity;
import com.squareup.moshi.Moshi;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

import brameza.commerce.application.XuePayApplication;
import brameza.commerce.application.XuePayApplicationInjector;
import brameza.commerce.domian.GestureStore;
import brameza.commerce.views.BaseDaggerActivity;
import brameza.commerce.views.BaseDaggerActivityInjector;
import brameza.commerce.views.GestureLoginActivity;
import brameza.commerce.views.GestureLoginActivityInjector;
import brameza.commerce.views.LoginActivity;
import brameza.commerce.views.MainActivity;
import brameza.commerce.views.PersonalFragment;
import brameza.commerce.views.SplashActivity;
import brameza.commerce.views.SystemSettingActivity;
import brameza.commerce.views.SystemSettingActivityInjector;
import brameza.commerce.views.home.HomeFragment;
import brameza.commerce.views.message.MessageFragment;
import brameza.commerce.views.message.MessageJPushFragment;
import brameza.commerce.views.message.MessageJPushFragmentInjector;
import brameza.commerce.views.message.MessagePagerFragment;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * The app component, written in the shape of Dagger's generated code: NetworkModule providers
 * (OkHttpClient and Repository once per process), the application's activity injector, and one
 * subcomponent per screen module in the build.
 */
public final class XuePayAppComponentFactory implements XuePayAppComponent {
    /**
     * Always returns the one Application given to the Builder.
     */
    private Provider<Application> applicationProvider;

    /**
     * Unscoped; it is handed only to the OkHttpClient factory.
     */
    private Provider<CookieJar> cookieJarProvider;

    /**
     * Unscoped: each get(), such as each MessageJPushFragment injection, calls
     * provideCacheHelper() again.
     */
    private Provider<CacheHelper> cacheHelperProvider;

    /**
     * Unscoped; read by the GestureLoginActivity and SystemSettingActivity injectors.
     */
    private Provider<FingerprintStore> fingerprintStoreProvider;

    /**
     * Unscoped; only SystemSettingActivity's injector reads it.
     */
    private Provider<GestureStore> gestureStoreProvider;

    /**
     * Wrapped in DoubleCheck, so there is one client per component.
     */
    private Provider<OkHttpClient> okHttpClientProvider;

    /**
     * Unscoped; handed only to the Repository factory.
     */
    private Provider<Moshi> moshiProvider;

    /**
     * Wrapped in DoubleCheck: the Repository built on the first get() is shared by every
     * MessageJPushFragment.
     */
    private Provider<Repository> apiServiceProvider;

    /**
     * Private, so a component exists only through Builder.build(), after the Application check.
     */
    private XuePayAppComponentFactory(Builder builder) {
        initialize(builder);
    }

    public static XuePayAppComponent.Builder builder() {
        return new Builder();
    }

    /**
     * The order of assignments matters: each create() call captures the provider fields as they
     * are at that moment, so a provider passed before being assigned would be stored as null. For
     * example, okHttpClientProvider needs cookieJarProvider and cacheHelperProvider, and
     * apiServiceProvider needs okHttpClientProvider and moshiProvider, so those are assigned
     * first. All factories share one NetworkModule.
     */
    private void initialize(final Builder builder) {
        NetworkModule networkModule = new NetworkModule();
        this.applicationProvider = InstanceFactory.create(builder.application);
        this.cookieJarProvider = CookieJarFactory.create(networkModule, applicationProvider);
        this.cacheHelperProvider = CacheHelperFactory.create(networkModule, applicationProvider);
        this.fingerprintStoreProvider = FingerprintStoreFactory.create(networkModule, applicationProvider);
        this.gestureStoreProvider = GestureStoreFactory.create(networkModule, applicationProvider);
        // DoubleCheck runs the wrapped factory on the first get() and returns that same client
        // afterwards. It locks, so concurrent first calls still build only one client.
        this.okHttpClientProvider = DoubleCheck.provider(
                OkHttpClientFactory.create(networkModule, applicationProvider, cookieJarProvider, cacheHelperProvider));
        this.moshiProvider = MoshiFactory.create(networkModule);
        // Also DoubleCheck, so later get() calls reuse the first Repository built.
        this.apiServiceProvider = DoubleCheck.provider(
                ApiServiceFactory.create(networkModule, okHttpClientProvider, moshiProvider));
    }

    /**
     * Builds a new map on every call. Keys are exact classes: the dispatcher looks up an activity
     * by its own class, so a subclass or an unlisted activity finds no factory, and
     * DispatchingAndroidInjector.inject() throws for it. Each value creates a fresh builder per
     * injection.
     */
    private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> activityInjectorFactories() {
        Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> map = new HashMap<>();
        // This key is the commerce MainActivity; the xuepay MainActivity further down is a
        // different class with its own entry.
        map.put(MainActivity.class, () -> new CommerceMainActivityBuilder());
        map.put(SplashActivity.class, () -> new SplashActivityBuilder());
        map.put(GestureLoginActivity.class, () -> new GestureLoginActivityBuilder());
        map.put(SystemSettingActivity.class, () -> new SystemSettingActivityBuilder());
        map.put(LockSettingsActivity.class, () -> new LockSettingsActivityBuilder());
        // LoginActivity's builder only null-checks the instance, and build() returns an injector
        // with an empty body, so LoginActivity receives nothing from this component.
        map.put(LoginActivity.class, () -> new LoginActivityModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(LoginActivity arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public LoginActivityModule.Builder build() {
                return arg0 -> { };
            }
        });
        // Same empty pattern for TestActivity: nothing is injected.
        map.put(TestActivity.class, () -> new ZenmeTiaActivityModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(TestActivity arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public ZenmeTiaActivityModule.Builder build() {
                return arg0 -> { };
            }
        });
        // The method reference compiles only because this MainActivity is a BaseDaggerActivity;
        // its injection sets just the two fragment dispatchers. ManageAppsActivity and
        // SearchActivity below follow the same form.
        map.put(com.brameza.xuepay.ui.activity.MainActivity.class, () -> new MainActivityModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(com.brameza.xuepay.ui.activity.MainActivity arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public MainActivityModule.Builder build() {
                return XuePayAppComponentFactory.this::injectBaseDaggerActivity;
            }
        });
        map.put(ManageAppsActivity.class, () -> new ManageAppsActivityModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(ManageAppsActivity arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public ManageAppsActivityModule.Builder build() {
                return XuePayAppComponentFactory.this::injectBaseDaggerActivity;
            }
        });
        map.put(SearchActivity.class, () -> new SearchActivityModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(SearchActivity arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public SearchActivityModule.Builder build() {
                return XuePayAppComponentFactory.this::injectBaseDaggerActivity;
            }
        });
        return map;
    }

    /**
     * Support-fragment counterpart of the activity map, also rebuilt on each call. Only
     * MessageJPushFragment's injector sets fields.
     */
    private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> supportFragmentInjectorFactories() {
        Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> map = new HashMap<>();
        // These two named builders require seedInstance() before build(). The inline entries below
        // only null-check the instance and never refuse to build.
        map.put(MessageJPushFragment.class, () -> new MessageJPushFragmentBuilder());
        map.put(FingerprintDialogFragment.class, () -> new FingerprintDialogFragmentBuilder());
        // HomeFragment and the four entries after it get injectors with empty bodies, as does
        // FingerprintDialogFragment.
        map.put(HomeFragment.class, () -> new HomeFragmentModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(HomeFragment arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public HomeFragmentModule.Builder build() {
                return arg0 -> { };
            }
        });
        map.put(MessageFragment.class, () -> new MessageFragmentModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(MessageFragment arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public MessageFragmentModule.Builder build() {
                return arg0 -> { };
            }
        });
        map.put(MessagePagerFragment.class, () -> new MessagePageFragmentModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(MessagePagerFragment arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public MessagePageFragmentModule.Builder build() {
                return arg0 -> { };
            }
        });
        map.put(PersonalFragment.class, () -> new PersonalFragmentModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(PersonalFragment arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public PersonalFragmentModule.Builder build() {
                return arg0 -> { };
            }
        });
        map.put(AppsFragment.class, () -> new AppsFragmentModule.Builder.BuilderBase() {
            @Override
            public void seedInstance(AppsFragment arg0) {
                Preconditions.checkNotNull(arg0);
            }

            @Override
            public AppsFragmentModule.Builder build() {
                return arg0 -> { };
            }
        });
        return map;
    }

    /**
     * Builds the dispatcher handed to the application in inject(XuePayApplication).
     */
    private DispatchingAndroidInjector<Activity> getDispatchingAndroidInjectorOfActivity() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activityInjectorFactories());
    }

    /**
     * A new dispatcher over a freshly built fragment map on each call, so every injected activity
     * gets its own.
     */
    private DispatchingAndroidInjector<Fragment> getDispatchingAndroidInjectorOfFragment() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(supportFragmentInjectorFactories());
    }

    /**
     * Framework android.app.Fragment dispatcher with no bindings: it can inject no framework
     * fragment, and inject() on one throws.
     */
    private DispatchingAndroidInjector<android.app.Fragment> getDispatchingAndroidInjectorOfFragment2() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
                Collections.<Class<? extends android.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.app.Fragment>>>emptyMap());
    }

    /**
     * The application itself gets only the activity dispatcher and none of the NetworkModule
     * objects.
     */
    @Override
    public void inject(XuePayApplication xuePayApp) {
        XuePayApplicationInjector.injectActivityInjector(xuePayApp, getDispatchingAndroidInjectorOfActivity());
    }

    /**
     * Shared by seven activity injectors. It sets only the fragment dispatchers, so an activity
     * needing more, as GestureLoginActivity does, adds its own calls after this one.
     */
    private void injectBaseDaggerActivity(BaseDaggerActivity instance) {
        BaseDaggerActivityInjector.setSupportFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment());
        BaseDaggerActivityInjector.setFrameworkFragmentInjector(instance, getDispatchingAndroidInjectorOfFragment2());
    }

    /**
     * Collects the Application before the component can be built.
     */
    private static final class Builder implements XuePayAppComponent.Builder {
        private Application application;

        @Override
        public XuePayAppComponent build() {
            if (application == null) {
                throw new IllegalStateException(Application.class.getCanonicalName() + " must be set");
            }
            return new XuePayAppComponentFactory(this);
        }

        @Override
        public Builder application(Application application) {
            // A null Application is rejected here at once by checkNotNull, so build()'s check only
            // catches a missing application() call.
            this.application = Preconditions.checkNotNull(application);
            return this;
        }
    }

    /**
     * seedInstance() must run before build(), which otherwise throws IllegalStateException. The
     * Splash, GestureLogin, SystemSetting, MessageJPush, LockSettings and FingerprintDialog
     * builders below follow the same rule.
     */
    private final class CommerceMainActivityBuilder extends CommerceMainActivityModule.Builder.BuilderBase {
        private MainActivity seedInstance;

        @Override
        public void seedInstance(MainActivity arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public CommerceMainActivityModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
            }
            // The returned injector holds no state; it only reaches the component's own methods
            // and providers.
            return new CommerceMainActivityImpl();
        }
    }

    /**
     * Injects only the fragment dispatchers, through injectBaseDaggerActivity().
     */
    private final class CommerceMainActivityImpl implements CommerceMainActivityModule.Builder {
        @Override
        public void inject(MainActivity arg0) {
            injectBaseDaggerActivity(arg0);
        }
    }

    private final class SplashActivityBuilder extends SplashActivityModule.Builder.BuilderBase {
        private SplashActivity seedInstance;

        @Override
        public void seedInstance(SplashActivity arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public SplashActivityModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(SplashActivity.class.getCanonicalName() + " must be set");
            }
            return new SplashActivityImpl();
        }
    }

    /**
     * Empty: SplashActivity receives nothing from this component.
     */
    private final class SplashActivityImpl implements SplashActivityModule.Builder {
        @Override
        public void inject(SplashActivity arg0) {
        }
    }

    private final class GestureLoginActivityBuilder extends GestureLoginActivityModule.Builder.BuilderBase {
        private GestureLoginActivity seedInstance;

        @Override
        public void seedInstance(GestureLoginActivity arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public GestureLoginActivityModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(GestureLoginActivity.class.getCanonicalName() + " must be set");
            }
            return new GestureLoginActivityImpl();
        }
    }

    private final class GestureLoginActivityImpl implements GestureLoginActivityModule.Builder {
        @Override
        public void inject(GestureLoginActivity arg0) {
            injectBaseDaggerActivity(arg0);
            // Runs after the base step and takes a FingerprintStore from the unscoped provider, so
            // each injection calls provideFingerprintStore() again.
            GestureLoginActivityInjector.injectFingerprintStore(arg0, fingerprintStoreProvider.get());
        }
    }

    private final class SystemSettingActivityBuilder extends SystemSettingActivityModule.Builder.BuilderBase {
        private SystemSettingActivity seedInstance;

        @Override
        public void seedInstance(SystemSettingActivity arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public SystemSettingActivityModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(SystemSettingActivity.class.getCanonicalName() + " must be set");
            }
            return new SystemSettingActivityImpl();
        }
    }

    private final class SystemSettingActivityImpl implements SystemSettingActivityModule.Builder {
        @Override
        public void inject(SystemSettingActivity arg0) {
            injectBaseDaggerActivity(arg0);
            // The GestureStore goes into the injector method named for an account store, and the
            // FingerprintStore into the one named for a lock manager. Both providers are unscoped.
            SystemSettingActivityInjector.injectAccountStore(arg0, gestureStoreProvider.get());
            SystemSettingActivityInjector.injectLockManager(arg0, fingerprintStoreProvider.get());
        }
    }

    private final class MessageJPushFragmentBuilder extends MessageJPushFragmentModule.Builder.BuilderBase {
        private MessageJPushFragment seedInstance;

        @Override
        public void seedInstance(MessageJPushFragment arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public MessageJPushFragmentModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(MessageJPushFragment.class.getCanonicalName() + " must be set");
            }
            return new MessageJPushFragmentImpl();
        }
    }

    private final class MessageJPushFragmentImpl implements MessageJPushFragmentModule.Builder {
        @Override
        public void inject(MessageJPushFragment arg0) {
            // No base step here, since this is a fragment: it gets the shared Repository and a
            // CacheHelper freshly made by the module.
            MessageJPushFragmentInjector.injectRepository(arg0, apiServiceProvider.get());
            MessageJPushFragmentInjector.injectUserInfo(arg0, cacheHelperProvider.get());
        }
    }

    private final class LockSettingsActivityBuilder extends LockSettingsActivityModule.Builder.BuilderBase {
        private LockSettingsActivity seedInstance;

        @Override
        public void seedInstance(LockSettingsActivity arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public LockSettingsActivityModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(LockSettingsActivity.class.getCanonicalName() + " must be set");
            }
            return new LockSettingsActivityImpl();
        }
    }

    private final class LockSettingsActivityImpl implements LockSettingsActivityModule.Builder {
        @Override
        public void inject(LockSettingsActivity arg0) {
            // LockSettingsActivity receives only the fragment dispatchers.
            injectBaseDaggerActivity(arg0);
        }
    }

    private final class FingerprintDialogFragmentBuilder extends FingerprintDialogFragmentModule.Builder.BuilderBase {
        private FingerprintDialogFragment seedInstance;

        @Override
        public void seedInstance(FingerprintDialogFragment arg0) {
            this.seedInstance = Preconditions.checkNotNull(arg0);
        }

        @Override
        public FingerprintDialogFragmentModule.Builder build() {
            if (seedInstance == null) {
                throw new IllegalStateException(FingerprintDialogFragment.class.getCanonicalName() + " must be set");
            }
            return new FingerprintDialogFragmentImpl();
        }
    }

    private final class FingerprintDialogFragmentImpl implements FingerprintDialogFragmentModule.Builder {
        /**
         * Empty: FingerprintDialogFragment receives nothing from this component.
         */
        @Override
        public void inject(FingerprintDialogFragment arg0) {
        }
    }
}
