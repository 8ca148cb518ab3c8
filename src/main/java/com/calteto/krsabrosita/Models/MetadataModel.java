/*
 * Holds one now-playing song as four strings fixed when it is built; only the artist name and the
 * track title can be read back out of it.
 */
package com.calteto.krsabrosita.Models;

public class MetadataModel {
    private final String trackTitle;
    private final String artistName;
    private final String radioTitle;
    private final String cover;

    public MetadataModel(String trackTitle, String artistName, String radioTitle, String cover) {
        this.trackTitle = trackTitle;
        this.artistName = artistName;
        this.radioTitle = radioTitle;
        this.cover = cover;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getTrackTitle() {
        return trackTitle;
    }
}
