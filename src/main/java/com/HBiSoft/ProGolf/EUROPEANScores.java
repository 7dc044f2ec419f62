package com.HBiSoft.ProGolf;

/**
 * The leaderboard of a European Tour event: the same screen as PGAScores, which reads the
 * tournament named in the extra.
 */
public class EUROPEANScores extends PGAScores {
}
