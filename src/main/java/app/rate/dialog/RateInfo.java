package app.rate.dialog;

import androidx.annotation.NonNull;

import app.helper.FilterHelper;

public class RateInfo {
    public int userRated = 1;

    public int score = 0;
    public int ratePosition = 1;
    public int rateInternal = 0;

    public int maxScore = 5;

    public int maxProgress = 100;

    public int lastScore = -1;

    public int[] ratingHistory;

    @Override
    @NonNull
    public String toString() {
        // Only userRated, score, ratePosition and rateInternal appear here. maxScore, maxProgress,
        // lastScore and ratingHistory are left out.
        return FilterHelper.builder("rateUser:").append(userRated).append(" scoreRate:").append(score).append(" ratePosition:").append(ratePosition).append(" rateInternal:").append(rateInternal).toString();
    }
}
