/*
 * Holds three fixed lookup tables keyed by Class. A static initializer fills them once, and after
 * that three static getters only read them. A presenter class leads to a view state obtained from
 * its provider, a view class leads to its list of presenter binders, and a strategy class leads to
 * one shared strategy instance. Lookups match the exact class, and an absent class gets null from
 * every getter. A new screen, presenter or strategy is therefore found only after it gets an entry
 * in the static block.
 */
package com.arellomobile.mvp;

import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dorteno.ui.auth.SignInFragment;
import net.dorteno.ui.auth.SignInFragment$$PresentersBinder;
import net.dorteno.ui.auth.SignInPresenter;
import net.dorteno.ui.auth.SignInPresenter$$ViewStateProvider;
import net.dorteno.ui.auth.SocialLoginActivity;
import net.dorteno.ui.auth.SocialLoginActivity$$PresentersBinder;
import net.dorteno.ui.auth.SocialLoginPresenter;
import net.dorteno.ui.auth.SocialLoginPresenter$$ViewStateProvider;
import net.dorteno.ui.menu.MainMenuFragment;
import net.dorteno.ui.menu.MainMenuFragment$$PresentersBinder;
import net.dorteno.ui.menu.MainMenuPresenter;
import net.dorteno.ui.menu.MainMenuPresenter$$ViewStateProvider;
import net.dorteno.ui.notifications.NotificationsFragment;
import net.dorteno.ui.notifications.NotificationsFragment$$PresentersBinder;
import net.dorteno.ui.notifications.NotificationsPresenter;
import net.dorteno.ui.notifications.NotificationsPresenter$$ViewStateProvider;
import net.dorteno.ui.profile.ProfileFragment;
import net.dorteno.ui.profile.ProfileFragment$$PresentersBinder;
import net.dorteno.ui.profile.ProfilePresenter;
import net.dorteno.ui.profile.ProfilePresenter$$ViewStateProvider;
import net.dorteno.ui.reader.ReaderActivity;
import net.dorteno.ui.reader.ReaderActivity$$PresentersBinder;
import net.dorteno.ui.reader.ReaderFragment;
import net.dorteno.ui.reader.ReaderFragment$$PresentersBinder;
import net.dorteno.ui.reader.ReaderPresenter;
import net.dorteno.ui.reader.ReaderPresenter$$ViewStateProvider;
import net.dorteno.ui.web.WebFragmentPresenter;
import net.dorteno.ui.web.WebFragmentPresenter$$ViewStateProvider;
import net.dorteno.ui.web.WebViewActivity;
import net.dorteno.ui.web.WebViewActivity$$PresentersBinder;
import net.dorteno.ui.web.WebViewFragment;
import net.dorteno.ui.web.WebViewFragment$$PresentersBinder;

/**
 * The registry Moxy looks up, normally written by its annotation processor: each view class to its
 * PresentersBinder, each presenter class to its ViewStateProvider, each strategy class to an instance.
 */
public final class MoxyReflector {

    /**
     * Values are typed as Object and cast back in getViewState, so every value put here must be a
     * ViewStateProvider or that cast throws ClassCastException.
     */
    private static final Map<Class<?>, Object> sViewStateProviders = new HashMap<>();
    /**
     * Each list here holds exactly one binder and comes from Collections.singletonList, so it is
     * immutable and callers cannot add to it.
     */
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    /**
     * One instance per strategy class, so every lookup of the same class returns the same object
     * and any state it keeps is shared by all its users.
     */
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    static {
        // HashMap order is irrelevant here, but a second put with the same key would silently
        // replace the first entry.
        sViewStateProviders.put(MainMenuPresenter.class, new MainMenuPresenter$$ViewStateProvider());
        sViewStateProviders.put(SignInPresenter.class, new SignInPresenter$$ViewStateProvider());
        sViewStateProviders.put(SocialLoginPresenter.class, new SocialLoginPresenter$$ViewStateProvider());
        sViewStateProviders.put(ProfilePresenter.class, new ProfilePresenter$$ViewStateProvider());
        sViewStateProviders.put(NotificationsPresenter.class, new NotificationsPresenter$$ViewStateProvider());
        sViewStateProviders.put(WebFragmentPresenter.class, new WebFragmentPresenter$$ViewStateProvider());
        sViewStateProviders.put(ReaderPresenter.class, new ReaderPresenter$$ViewStateProvider());

        // An activity and a fragment of the same screen each need their own entry, as
        // ReaderActivity and ReaderFragment show, because lookup is by the exact view class.
        sPresenterBinders.put(MainMenuFragment.class, Collections.<Object>singletonList(new MainMenuFragment$$PresentersBinder()));
        sPresenterBinders.put(SignInFragment.class, Collections.<Object>singletonList(new SignInFragment$$PresentersBinder()));
        sPresenterBinders.put(SocialLoginActivity.class, Collections.<Object>singletonList(new SocialLoginActivity$$PresentersBinder()));
        sPresenterBinders.put(ProfileFragment.class, Collections.<Object>singletonList(new ProfileFragment$$PresentersBinder()));
        sPresenterBinders.put(NotificationsFragment.class, Collections.<Object>singletonList(new NotificationsFragment$$PresentersBinder()));
        sPresenterBinders.put(WebViewFragment.class, Collections.<Object>singletonList(new WebViewFragment$$PresentersBinder()));
        sPresenterBinders.put(WebViewActivity.class, Collections.<Object>singletonList(new WebViewActivity$$PresentersBinder()));
        sPresenterBinders.put(ReaderFragment.class, Collections.<Object>singletonList(new ReaderFragment$$PresentersBinder()));
        sPresenterBinders.put(ReaderActivity.class, Collections.<Object>singletonList(new ReaderActivity$$PresentersBinder()));

        // Only these two strategy classes resolve; getStrategy returns null for any other.
        sStrategies.put(AddToEndSingleStrategy.class, new AddToEndSingleStrategy());
        sStrategies.put(OneExecutionStateStrategy.class, new OneExecutionStateStrategy());
    }

    /**
     * An unregistered presenter gets null rather than an exception. Because HashMap uses Class
     * equality, a subclass of MainMenuPresenter is not registered and also gets null.
     */
    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider = (ViewStateProvider) sViewStateProviders.get(presenterClass);
        return provider == null ? null : provider.getViewState();
    }

    /**
     * Returns the stored immutable list itself, or null when the view class has no entry.
     */
    public static List<Object> getPresenterBinders(Class<?> delegated) {
        return sPresenterBinders.get(delegated);
    }

    /**
     * Returns the shared instance registered in the static block, not a new one.
     */
    public static Object getStrategy(Class<?> strategyClass) {
        return sStrategies.get(strategyClass);
    }
}
