/*
 * Holds one fixed text for the menu screen in LiveData. The value is set once in the constructor
 * and exposed through the LiveData type, which has no public setter.
 */
package com.jallerio.apollo.Olympus.ui.Menu;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class OlympusMenuViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public OlympusMenuViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is Menu fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
