// Stand-in for Google Play Games' AchievementsClient (com.google.android.gms.games): keeps the unlocked
// achievements in this process (the "server") and gives an intent to show them, carrying their ids as
// a String ArrayList extra under EXTRA_UNLOCKED_ACHIEVEMENTS.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS =
            "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    public static final String EXTRA_UNLOCKED_ACHIEVEMENTS = "unlockedAchievements";

    // The ids of the unlocked achievements, in unlock order; guarded by itself.
    static final Set<String> unlockedAchievements = new LinkedHashSet<>();

    AchievementsClient() {
    }

    public void unlock(String id) {
        synchronized (unlockedAchievements) {
            unlockedAchievements.add(id);
        }
    }

    public Task<Intent> getAchievementsIntent() {
        ArrayList<String> ids;
        synchronized (unlockedAchievements) {
            ids = new ArrayList<>(unlockedAchievements);
        }
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putStringArrayListExtra(EXTRA_UNLOCKED_ACHIEVEMENTS, ids);
        return Tasks.forResult(intent);
    }
}
