package app.rate.dialog;

import androidx.annotation.NonNull;

import app.helper.FilterHelper;

public class RateInfo {
    public int userRated = 1;

    public int score = 0;
    public int ratePosition = 1;
    public int rateInterval = 0;

    public int minEnterCount = 5;

    public int showToast = 100;

    public int maxShowTimes = -1;

    public int[] noRateSdkLevels;

    @Override
    @NonNull
    public String toString() {
        // Only userRated, score, ratePosition and rateInterval appear here. minEnterCount, showToast,
        // maxShowTimes and noRateSdkLevels are left out.
        return FilterHelper.builder("rateUser:").append(userRated).append(" scoreRate:").append(score).append(" ratePosition:").append(ratePosition).append(" rateInternal:").append(rateInterval).toString();
    }
}
