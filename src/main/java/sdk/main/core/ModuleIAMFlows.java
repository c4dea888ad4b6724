/*
 * Decides when an in-app message is shown. It tracks the current screen name, which is set on
 * activity resume when auto-tracking is on or by customNavigatedTo. It also keeps key/value data
 * for each screen. A pass runs on resume, on navigation, on a data update for the current screen,
 * or on a checked event. Each pass walks ModuleIAM's parsed messages in iteration order and hands
 * only the first match to ModuleIAM to build and display.
 */
package sdk.main.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import sdk.main.core.inappmessaging.model.message.IAMMessage;

/** Shows the first message whose screen, event and conditions match the current screen and its data. */
class ModuleIAMFlows {
    private final ModuleIAM module;
    private String currentScreen;
    /**
     * Keyed by screen name. customNavigatedTo with variables replaces a screen's map, while
     * updateScreenData merges into it; entries are never removed.
     */
    private final Map<String, Map<String, Object>> screenData = new HashMap<>();

    ModuleIAMFlows(ModuleIAM module) {
        this.module = module;
    }

    void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    void onActivityStarted(Activity activity) { }

    void onActivityResumed(Activity activity) {
        if (module._int.config_.inAppMessagingActivityAndFragmentAutoTracking) {
            // With auto-tracking off, resume keeps the last custom screen but still runs a
            // screen-only pass.
            currentScreen = screenName(activity);
        }
        processMessages();
    }

    void onActivityPaused(Activity activity) { }

    void onActivityStopped(Activity activity) { }

    void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    void onActivityDestroyed(Activity activity) { }

    void customNavigatedTo(String screenName) {
        customNavigatedTo(screenName, null);
    }

    void customNavigatedTo(String screenName, Map<String, Object> dynamicVars) {
        currentScreen = screenName;
        if (dynamicVars != null) {
            // Copied, so later changes to the caller's map do not affect matching.
            screenData.put(screenName, new HashMap<>(dynamicVars));
        }
        processMessages();
    }

    void updateScreenData(Activity activity, Map<String, Object> data) {
        updateScreenData(screenName(activity), data);
    }

    void updateScreenData(Fragment fragment, Map<String, Object> data) {
        updateScreenData(screenName(fragment), data);
    }

    void updateScreenData(String screenName, Map<String, Object> data) {
        screenData.computeIfAbsent(screenName, k -> new HashMap<>()).putAll(data);
        // Data for any other screen is stored for later without triggering a pass.
        if (screenName.equals(currentScreen)) {
            processMessages();
        }
    }

    private String screenName(Object screen) {
        // Short names drop the package, so com.app.MainActivity becomes MainActivity. Custom
        // screen names must use the same form to match.
        return module._int.config_.autoTrackingUseShortName ? screen.getClass().getSimpleName() : screen.getClass().getName();
    }

    void processMessages() {
        // A null event matches only messages with no event, so this pass shows screen-only
        // messages.
        show(null);
    }

    void onEventRaised(String eventKey, Map<String, Object> event, UserDetails userDetails,
                       UtilsTime.Instant instant, boolean customEvent, boolean check) {
        if (check) {
            show(eventKey);
        }
    }

    private void show(String event) {
        for (IAMMessage message : module.parsedMessages.values()) {
            if (matches(message, event)) {
                module.displayProperMessage(module.buildMessage(message));
                return;
            }
        }
    }

    private boolean matches(IAMMessage message, String event) {
        // Events must match exactly, null included. A message with no screen matches any screen.
        if (!Objects.equals(message.getEvent(), event)
                || (message.getScreen() != null && !message.getScreen().equals(currentScreen))) {
            return false;
        }
        Map<String, Object> data = screenData.getOrDefault(currentScreen, Collections.emptyMap());
        if (message.getConditions() != null) {
            for (Map.Entry<String, String> condition : message.getConditions().entrySet()) {
                // Values are compared as strings. An absent key reads as "null", and a stored
                // number 1 matches the condition "1".
                if (!String.valueOf(data.get(condition.getKey())).equals(condition.getValue())) {
                    return false;
                }
            }
        }
        return true;
    }
}
