package com.jallerio.apollo.Olympus.ui.Info;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds one fixed placeholder string in LiveData, set in the constructor and exposed read-only
 * through getText.
 */
public class OlympusInfoViewModel extends ViewModel {

    private MutableLiveData<String> mText;

    public OlympusInfoViewModel() {
        mText = new MutableLiveData<>();
        mText.setValue("This is info fragment");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
