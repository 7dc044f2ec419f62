/*
 * Holds the name and date text shown in one tournament row.
 */
package com.HBiSoft.ProGolf.Adapters;

public class TournamentData {
    public String tournamentName;
    public String tournamentDate;

}
