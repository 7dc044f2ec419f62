/*
 * Plain holder for the four text values of one ScoresAdapter row.
 */
package com.HBiSoft.ProGolf.Adapters;

public class ScoresData {
    public String textPos;
    public String textPlayerName;
    public String textTotalScore;
    public String textPlayed;
}
