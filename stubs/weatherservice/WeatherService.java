package weatherservice;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Stand-in for the weather web service that WeatherProvider asks for the current weather at a
 * place. It has no network: it answers from the location it is given, the time, and the climate
 * table in assets/weatherservice/climate.csv (monthly mean temperatures and the share of wet
 * days for each band of latitude).
 */
public final class WeatherService {

    /** The service's answer: temperature in degrees Celsius, condition names, day or night. */
    public static final class Report {
        public final double temperatureCelsius;
        public final String[] conditions;
        public final boolean daytime;

        Report(double temperatureCelsius, String[] conditions, boolean daytime) {
            this.temperatureCelsius = temperatureCelsius;
            this.conditions = conditions;
            this.daytime = daytime;
        }
    }

    private WeatherService() {
    }

    public static Report currentWeather(Context context, Location location, long timeMillis) throws IOException {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double[] band = findBand(context, latitude);

        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(timeMillis);
        int month = utc.get(Calendar.MONTH);
        int dayOfMonth = utc.get(Calendar.DAY_OF_MONTH);
        // Mean of this month blended toward the next one as the month goes on.
        double progress = (dayOfMonth - 1) / 30.0;
        double mean = band[2 + month] * (1 - progress) + band[2 + (month + 1) % 12] * progress;

        // Local solar time from the longitude: warmest at 15 h, coldest at 3 h.
        double solarHour = ((utc.get(Calendar.HOUR_OF_DAY) + utc.get(Calendar.MINUTE) / 60.0 + longitude / 15.0) % 24 + 24) % 24;
        double temperature = mean + 5 * Math.cos((solarHour - 15) / 24 * 2 * Math.PI);
        boolean daytime = solarHour >= 6 && solarHour < 18;

        // Wet or dry, cloudy or clear, the same for everyone within about 50 km on one day.
        long cell = Math.round(latitude * 2) * 1000 + Math.round(longitude * 2);
        long day = timeMillis / 86_400_000L;
        double chance = ((cell * 31 + day * 17) % 100 + 100) % 100 / 100.0;
        String condition;
        if (chance < band[14]) {
            condition = temperature <= 0 ? "snow" : "rain";
        } else if (chance < band[14] + (1 - band[14]) / 2) {
            condition = "clouds";
        } else {
            condition = "clear";
        }
        return new Report(temperature, new String[] {condition}, daytime);
    }

    private static double[] findBand(Context context, double latitude) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("weatherservice/climate.csv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",");
                double[] band = new double[fields.length];
                for (int i = 0; i < fields.length; i++) {
                    band[i] = Double.parseDouble(fields[i]);
                }
                if (latitude >= band[0] && latitude <= band[1]) {
                    return band;
                }
            }
        }
        throw new IOException("No climate data for latitude " + latitude);
    }
}
