/*
 * Keeps the device's Firebase Cloud Messaging topic subscriptions in step with the chosen language
 * ids. The last subscribed set is remembered in Hawk so it can be undone on the next update.
 */
package org.daldarel.letsread.utils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.hawk.Hawk;

import java.util.Set;

public class FirebaseTopicUtils {
    private static FirebaseTopicUtils instance;

    public static FirebaseTopicUtils getInstance() {
        if (instance == null) {
            synchronized (FirebaseTopicUtils.class) {
                if (instance == null) {
                    instance = new FirebaseTopicUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Unsubscribes every topic in the previously saved set before subscribing the new one, so
     * dropped languages stop receiving messages; an id in both sets is unsubscribed and then
     * subscribed again. Topics are "lId_" plus the id, so id 5 gives lId_5.
     */
    public void updateLanguageTopics(Set<Long> subscribeLanguageIdSet) {

        Set<Long> previousLanguageTopics = Hawk.get("SubscribedLanguageTopicSet");

        if (previousLanguageTopics != null && !previousLanguageTopics.isEmpty()) {
            for (Long languageId : previousLanguageTopics) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("lId_" + languageId);
            }
        }

        Hawk.put("SubscribedLanguageTopicSet", subscribeLanguageIdSet);

        for (Long languageId : subscribeLanguageIdSet) {
            FirebaseMessaging.getInstance().subscribeToTopic("lId_" + languageId);
        }
    }
}
