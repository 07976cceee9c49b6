package store.dynamicapps.aimaven;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.listeners.PlanState;

/**
 * Activity-scoped model shared by ChatFragment and its AIToolsFragment. ChatFragment's subscription
 * check posts the plan to state, and AIToolsFragment observes it to lock the tool rows.
 */
public class ChatViewModel extends ViewModel {
    /**
     * LiveData keeps the last posted plan, so an observer added after the check still receives it.
     */
    public final MutableLiveData<PlanState> state = new MutableLiveData<>();
}
