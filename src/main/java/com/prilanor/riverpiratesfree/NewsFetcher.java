/*
 * Sends an HTTP news request built from the market name, the package name, the locale language and
 * a client news id of 0, reads up to 256 bytes of the reply into a buffer, and swallows every
 * failure.
 */
package com.prilanor.riverpiratesfree;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches game news
 */
final class NewsFetcher implements Runnable {

    private RiverPiratesFree game;

    NewsFetcher(RiverPiratesFree game) {
        super();
        this.game = game;
    }

    @Override
    public void run() {
        try {
            String gameName = getClass().getPackage().getName();
            String urlString = "http://www.news-host.example/client/news.php?platform=" + game.marketName + "&game=" + gameName + "&language=" + game.locale.getLanguage() + "&clientNewsId=0";
            URL url = new URL(urlString);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // The inner catch lets disconnect still run when reading fails; the outer one covers
            // building the URL and opening the connection.
            try {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                byte[] buffer = new byte[256];
                inputStream.read(buffer);
            } catch (Exception e) {
                // news are optional
            }
            urlConnection.disconnect();

        } catch (Exception e) {
            // doesn't matter if news isn't fetched this time
        }

    }

}
