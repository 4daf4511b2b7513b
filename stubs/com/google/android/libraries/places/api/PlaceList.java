// Part of the Places SDK stand-in (see Places): the places it knows, each with its id, Chinese and
// English names, address and coordinates. The backend stand-in's place search reads the same list.
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class PlaceList {
    public static final class Entry {
        public final String id, name, nameEn, address;
        public final LatLng latLng;

        Entry(String id, String name, String nameEn, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.nameEn = nameEn;
            this.address = address;
            this.latLng = new LatLng(lat, lng);
        }

        public boolean matches(String query) {
            String q = query.trim().toLowerCase(Locale.ROOT);
            return !q.isEmpty() && (name.contains(q) || nameEn.toLowerCase(Locale.ROOT).contains(q)
                    || address.toLowerCase(Locale.ROOT).contains(q));
        }
    }

    public static final List<Entry> PLACES = Arrays.asList(
            new Entry("pl-taipei-101", "台北101", "Taipei 101", "台北市信義區信義路五段7號", 25.0336, 121.5648),
            new Entry("pl-sun-yat-sen", "國父紀念館", "Sun Yat-sen Memorial Hall", "台北市信義區仁愛路四段505號", 25.0400, 121.5600),
            new Entry("pl-taipei-station", "臺北車站", "Taipei Main Station", "台北市中正區北平西路3號", 25.0478, 121.5170),
            new Entry("pl-songshan-airport", "松山機場", "Songshan Airport", "台北市松山區敦化北路340-9號", 25.0679, 121.5527),
            new Entry("pl-ximending", "西門町", "Ximending", "台北市萬華區漢中街", 25.0422, 121.5070),
            new Entry("pl-ntu-hospital", "臺大醫院", "NTU Hospital", "台北市中正區中山南路7號", 25.0405, 121.5188),
            new Entry("pl-chang-gung", "長庚醫院", "Chang Gung Memorial Hospital", "台北市松山區敦化北路199號", 25.0557, 121.5500),
            new Entry("pl-banqiao-station", "板橋車站", "Banqiao Station", "新北市板橋區縣民大道二段7號", 25.0136, 121.4625),
            new Entry("pl-keelung-station", "基隆火車站", "Keelung Station", "基隆市仁愛區港西街5號", 25.1319, 121.7393),
            new Entry("pl-taichung-station", "臺中車站", "Taichung Station", "台中市中區台灣大道一段1號", 24.1372, 120.6869),
            new Entry("pl-science-museum", "國立自然科學博物館", "National Museum of Natural Science", "台中市北區館前路1號", 24.1572, 120.6661),
            new Entry("pl-tainan-station", "臺南火車站", "Tainan Station", "台南市東區北門路二段4號", 22.9971, 120.2124),
            new Entry("pl-anping-fort", "安平古堡", "Anping Old Fort", "台南市安平區國勝路82號", 23.0015, 120.1606),
            new Entry("pl-kaohsiung-station", "高雄車站", "Kaohsiung Main Station", "高雄市三民區建國二路318號", 22.6397, 120.3024)
    );

    public static List<Entry> search(String query) {
        List<Entry> found = new ArrayList<>();
        for (Entry entry : PLACES) {
            if (entry.matches(query)) {
                found.add(entry);
            }
        }
        return found;
    }

    public static Entry find(String id) {
        for (Entry entry : PLACES) {
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }
}
