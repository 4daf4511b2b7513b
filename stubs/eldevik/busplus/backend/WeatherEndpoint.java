// Part of the stand-in for the app's backend (see BackendServer): the weather of an area, computed
// from the climate normals in weather.json for today's date and the time of day (BusData.clock):
// each day and area gets its own deviation from the normals, which gives the rain probability, the
// highest and lowest temperature and the weather words; the temperature measured now follows the
// day's curve from the lowest at 5:00 to the highest at 14:00.
package eldevik.busplus.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eldevik.busplus.WeatherForecast;
import eldevik.busplus.WeatherObservation;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;
import java.util.Random;

public class WeatherEndpoint extends Endpoint {

    public final JsonObject data;

    public WeatherEndpoint(BackendServer server) {
        super(server);
        try {
            data = JsonParser.parseString(BusData.read(new File("stubs/eldevik/busplus/backend/weather.json"))).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] paths() {
        return new String[]{"/apis.bus-plus.tw/v2/weather/"};
    }

    @Override
    public void serve(Request request) throws Exception {
        boolean forecast = request.path.equals("/v2/weather/forecast");
        JsonObject area = area(forecast ? "name" : "id", request.param(forecast ? "area" : "areaId"));
        if (area == null || !(forecast || request.path.equals("/v2/weather/observation"))) {
            request.notFound();
            return;
        }
        LocalDateTime now = LocalDateTime.now(BusData.clock);
        if (forecast) {
            WeatherForecast result = new WeatherForecast();
            // now, tonight and tomorrow
            result.items.add(item(area, now.toLocalDate(), 0));
            result.items.add(item(area, now.toLocalDate(), 1));
            result.items.add(item(area, now.toLocalDate().plusDays(1), 0));
            request.json(result);
        } else {
            WeatherForecast.Item today = item(area, now.toLocalDate(), 0);
            double hour = now.getHour() + now.getMinute() / 60.0;
            double rise = hour >= 5 && hour <= 14 ? Math.sin(Math.PI / 2 * (hour - 5) / 9)
                    : Math.cos(Math.PI / 2 * ((hour + 24 - 14) % 24) / 15);
            WeatherObservation observation = new WeatherObservation();
            observation.temperature = String.format(Locale.US, "%.1f",
                    today.minTemperature + (today.maxTemperature - today.minTemperature) * rise);
            request.json(observation);
        }
    }

    public JsonObject area(String field, String value) {
        for (int i = 0; i < data.getAsJsonArray("areas").size(); i++) {
            JsonObject area = data.getAsJsonArray("areas").get(i).getAsJsonObject();
            if (area.get(field).getAsString().equals(value)) {
                return area;
            }
        }
        return null;
    }

    /**
     * The forecast of one day (period 0) or its night (period 1) in an area.
     */
    public WeatherForecast.Item item(JsonObject area, LocalDate date, int period) {
        JsonObject climate = data.getAsJsonObject("climates").getAsJsonObject(area.get("climate").getAsString());
        int month = date.getMonthValue() - 1;
        // the same deviation all day, for the same area and date
        Random random = new Random(area.get("id").getAsString().hashCode() * 31L + date.toEpochDay());
        double deviation = random.nextDouble() * 2 - 1;
        int normalRain = 100 * climate.getAsJsonArray("rainDays").get(month).getAsInt() / date.lengthOfMonth();
        WeatherForecast.Item item = new WeatherForecast.Item();
        item.rainProbability = Math.max(0, Math.min(100, (int) Math.round((normalRain + 35 * deviation + 10 * period) / 10.0) * 10));
        item.maxTemperature = climate.getAsJsonArray("max").get(month).getAsInt() - (int) Math.round(2 * deviation) - period * 2;
        item.minTemperature = climate.getAsJsonArray("min").get(month).getAsInt() - (int) Math.round(deviation);
        item.weather = item.rainProbability <= 10 ? "晴" : item.rainProbability <= 30 ? "晴時多雲"
                : item.rainProbability <= 50 ? "多雲" : item.rainProbability <= 70 ? "多雲時陰短暫雨" : "陣雨";
        item.description = String.format(Locale.US, "%s。降雨機率 %d%%。溫度攝氏%d至%d度。%s", item.weather,
                item.rainProbability, item.minTemperature, item.maxTemperature,
                item.maxTemperature >= 30 ? "悶熱" : item.minTemperature <= 14 ? "寒冷" : "舒適");
        return item;
    }
}
