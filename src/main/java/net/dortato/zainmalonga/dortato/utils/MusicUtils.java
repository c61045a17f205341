package net.dortato.zainmalonga.dortato.utils;

/**
 * Converts between milliseconds and seek-bar progress on a 0 to MAX_PROGRESS scale.
 */
public class MusicUtils {
    public static final int MAX_PROGRESS = 10000;

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    public String milliSecondsToTimer(long milliSeconds){
        String finalTimerString = "";
        String secondsString = "";
        // Convert total duration into time
        int hours = (int)(milliSeconds / (1000*60*60));
        // Hours are removed before minutes are taken, so 3,725,000 ms gives 1:2:05. Minutes are
        // not zero-padded.
        int minutes = (int)(milliSeconds % (1000*60*60)) / (1000*60);
        int secondss = (int) ((milliSeconds % (1000*60*60)) % (1000*60) / 1000);
        // Add hours if there
        if(hours > 0){
            finalTimerString = hours + ":";
        }
        // Prepending 0 to seconds if it is one digit
        if(secondss < 10){
            secondsString = "0" + secondss;
        }else{
            secondsString = "" + secondss;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        // return timer string
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     * @param currentDuration
     * @param totalDuration
     * */
    public int getProgressSeekBar(long currentDuration, long totalDuration) {
        // If totalDuration is 0, the division gives NaN or infinity, and intValue returns 0 or
        // Integer.MAX_VALUE.
        Double percentage = 0.0;
        // calculating percentage
        percentage = (((double) currentDuration) / totalDuration) * MAX_PROGRESS;
        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     * @param progress -
     * @param totalDuration
     * returns current duration in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Truncating to whole seconds first means the result is always a whole number of seconds.
        // For example, progress 5000 of 9,999 ms gives 4000, not 4999.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double)progress) / MAX_PROGRESS) * totalDuration);
        // return current duration in milliseconds
        return currentDuration * 1000;
    }
}
