/*
 * Replaces the app's BusData database in the background, either from bundled assets or by
 * downloading a database file, and carries the user's saved records into the new one.
 * doInBackground snapshots the old tables through LitePal and installs the new database by one of
 * two paths, chosen by which constructor supplied a listener. It then records the data version
 * read from XML, upgrades the schema, waits for offline routes to appear, and writes the snapshot
 * back. Download progress reaches InstallProgressListener on the UI thread, and the final boolean
 * goes to whichever listener is still reachable.
 */
package eldevik.busplus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import eldevik.busplus.models.BikeCollectionModel;
import eldevik.busplus.models.BusCollectionModel;
import eldevik.busplus.models.BusRouteModel;
import eldevik.busplus.models.BusStopCollectionModel;
import eldevik.busplus.models.BusStopWidgetModel;
import eldevik.busplus.models.MetroPredictionModel;
import eldevik.busplus.models.PredictionModel;
import eldevik.busplus.models.SuggestionModel;
import eldevik.busplus.models.TerminiSuggestionModel;
import eldevik.busplus.models.TrainBookModel;
import eldevik.busplus.models.TrainBookResultModel;
import eldevik.busplus.models.TrainRouteModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.tablemanager.FixedGenerator;
import org.litepal.util.SharedUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DbInitTask extends AsyncTask<Void, Integer, Boolean> {

    /**
     * Context and listeners are held weakly, so a pending task does not keep them alive; a cleared
     * reference makes the step that needs it quietly skip.
     */
    public WeakReference<Context> context;
    public WeakReference<DbInitListener> callback;
    /**
     * Only the download path reads this; it is passed through ServerUrl.of before a connection is
     * opened.
     */
    public String url;
    public WeakReference<InstallProgressListener> progressCallback;

    /**
     * Download mode: callback stays null, so doInBackground takes the download branch and progress
     * is reported.
     */
    public DbInitTask(Context context, String url, InstallProgressListener callback) {
        super();
        this.context = new WeakReference<>(context);
        this.url = url;
        progressCallback = new WeakReference<>(callback);
    }

    /**
     * Asset mode: url and progressCallback stay null; callback is checked first both here and in
     * onPostExecute.
     */
    public DbInitTask(Context context, DbInitListener callback) {
        super();
        this.context = new WeakReference<>(context);
        this.callback = new WeakReference<>(callback);
    }

    /**
     * Returns true only when a database was installed and at least one BusRouteModel row with
     * ZIS_ONLINE = 0 exists afterwards; a cleared context returns false before any work is done.
     */
    @Override
    public Boolean doInBackground(Void... voids) {
        boolean result = false;

        if (context == null || context.get() == null) {
            return result;
        }

        // The flag is set before the snapshot or install begins.
        PrefUtil.putBoolean(context.get(), "pref_is_updating_db", true);

        // Keep the user's data from the current database so it can be restored into the new one
        int version = PrefUtil.getInt(context.get(), "pref_db_version", 0);
        // Online routes are captured on every run, but the other tables only when pref_db_version
        // is non-zero; on a first install (version 0) those lists stay null and their restore
        // loops are skipped.
        List<BusRouteModel> busRouteModels = LitePal.where("ZIS_ONLINE = 1").find(BusRouteModel.class);
        List<BusCollectionModel> busCollectionModels =
            version == 0 ? null : LitePal.findAll(BusCollectionModel.class);
        List<BusStopCollectionModel> busStopCollectionModels =
            version == 0 ? null : LitePal.findAll(BusStopCollectionModel.class);
        List<BusStopWidgetModel> busStopWidgetModels =
            version == 0 ? null : LitePal.findAll(BusStopWidgetModel.class);
        List<SuggestionModel> suggestionModels =
            version == 0 ? null : LitePal.findAll(SuggestionModel.class);
        List<BikeCollectionModel> bikeCollectionModels =
            version == 0 ? null : LitePal.findAll(BikeCollectionModel.class);
        List<TerminiSuggestionModel> terminiSuggestionModels =
            version == 0 ? null : LitePal.findAll(TerminiSuggestionModel.class);
        List<PredictionModel> predictionModels =
            version == 0 ? null : LitePal.findAll(PredictionModel.class);
        List<TrainRouteModel> trainRouteModels =
            version == 0 ? null : LitePal.findAll(TrainRouteModel.class);
        List<TrainBookModel> trainBookModels =
            version == 0 ? null : LitePal.findAll(TrainBookModel.class);
        List<TrainBookResultModel> trainBookResultModels =
            version == 0 ? null : LitePal.findAll(TrainBookResultModel.class);
        List<MetroPredictionModel> metroPredictionModels =
            version == 0 ? null : LitePal.findAll(MetroPredictionModel.class);

        // LitePal is switched to its default database after the snapshot is taken and before the
        // new database is put in place.
        LitePal.useDefault();

        // If neither listener can still be reached, no install runs, result stays false, and every
        // later step is skipped.
        if (callback != null && callback.get() != null) {
            // The routes cache asset is read and written back to a file of the same name, then
            // XmlAssetLoader.load decides whether the install succeeded.
            String routesXml = AssetUtils.readAsset(context.get(), "update_routes_cache.txt");
            AssetUtils.writeFile(context.get(), "update_routes_cache.txt", routesXml);
            result = XmlAssetLoader.load(context.get());
        } else if (progressCallback != null && progressCallback.get() != null) {
            // A null or empty url fails before any connection is made.
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            try {
                URL uri = new URL(ServerUrl.of(url));
                HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(uri.openConnection());
                connection.setRequestMethod("GET");
                // Asking for identity encoding keeps the server from compressing the response, so
                // getContentLength matches the bytes actually read and the percentages stay
                // correct.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();

                final int fileSize = connection.getContentLength();
                long total = 0;

                // The bytes come from a second stream on the same URL, buffered at 8192 bytes; the
                // first connection is used only for the length.
                InputStream input = new BufferedInputStream(FirebasePerfUrlConnection.openStream(uri), 8192);
                String dbPath = context.get().getDatabasePath("BusData.db").getPath();
                // The download is written to a temporary file beside BusData.db in the app's
                // database directory and moved over BusData.db once it is complete.
                OutputStream output = new FileOutputStream(dbPath + ".tmp");

                byte[] data = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // total is a long, so total * 100 cannot overflow for large files before the
                    // cast; for example, 2,000,000 of 4,000,000 bytes gives 50.
                    publishProgress((int) (total * 100 / fileSize));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                connection.disconnect();
                // The rename outcome becomes the result; any exception during the download, such
                // as an I/O error or a malformed URL, yields false.
                result = new File(dbPath + ".tmp").renameTo(new File(dbPath));
            } catch (Exception ex) {
                result = false;
            }
        }

        if (result) {
            long startMillis = System.currentTimeMillis();

            try {
                // Only the first version tag with a non-empty value attribute is used, because the
                // loop stops once v is set. value="37" stores 37, while a missing or non-numeric
                // value such as "3a", or any parser error, stores 20.
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = factory.newPullParser();
                xmlPullParser.setInput(XmlAssetLoader.openStream(), "UTF-8");
                int eventType = xmlPullParser.getEventType();

                String v = null;

                while (eventType != XmlPullParser.END_DOCUMENT && TextUtils.isEmpty(v)) {
                    String nodeName = xmlPullParser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("version".equalsIgnoreCase(nodeName)) {
                                v = xmlPullParser.getAttributeValue("", "value");
                            }
                            break;
                    }
                    eventType = xmlPullParser.next();
                }

                if (!TextUtils.isEmpty(v) && TextUtils.isDigitsOnly(v)) {
                    SharedUtil.updateVersion(null, Integer.parseInt(v));
                } else {
                    SharedUtil.updateVersion(null, 20);
                }
            } catch (Exception e) {
                SharedUtil.updateVersion(null, 20);
            }

            // SQLiteDiskIOException is swallowed here and in the upgrade below, so the
            // offline-route count afterwards decides the outcome.
            try {
                LitePal.useDefault();
            } catch (SQLiteDiskIOException e) {
                // ignore
            }

            try {
                // FixedGenerator.fixedUpgrade runs only when LitePal returns an open database, and
                // LitePal is then switched back to its default database.
                SQLiteDatabase db = LitePal.getDatabase();
                if (db != null) {
                    FixedGenerator.fixedUpgrade(db);
                }
                LitePal.useDefault();
            } catch (SQLiteDiskIOException e) {
                // ignore
            }

            // Polls up to 50 times, 100 ms apart (about 5 seconds), until an offline route is
            // counted; an interrupted sleep does not count as a try.
            int retryCount = 0;
            while (retryCount < 50) {
                if (LitePal.where("ZIS_ONLINE = 0")
                    .count(BusRouteModel.class) == 0) {
                    try {
                        Thread.sleep(100);
                        retryCount++;
                    } catch (Exception ex) {
                        // ignore
                    }
                } else {
                    break;
                }
            }

            // This count overrides the earlier success, so a database with no ZIS_ONLINE = 0
            // routes reports failure and no user data is restored.
            if (LitePal.where("ZIS_ONLINE = 0")
                .count(BusRouteModel.class) > 0) {
                result = true;
            } else {
                result = false;
            }

            // The logged time runs from the end of the install through the version read, the
            // upgrade and the polling, sent as a string of milliseconds.
            if (context != null && context.get() != null) {
                Analytics2.logEvent(context.get(),
                    "database",
                    "spend time",
                    Long.toString(
                        System.currentTimeMillis() - startMillis)
                );
            }
        }

        if (result) {
            // A saved online route is written back, as a new row, only when no row matches its
            // ZIS_V2, ZAREA, ZROUTE_ID and science-park flag, so a restore adds no duplicates.
            for (BusRouteModel busRouteModel : busRouteModels) {
                if (LitePal.where("ZIS_V2 = ? and ZAREA = ? and ZROUTE_ID = ? and " +
                        "ZIS_SCIENCE_PARK_BUS_ROUTE = ?",
                    Integer.toString(busRouteModel.getZIS_V2()),
                    Integer.toString(busRouteModel.getZAREA()),
                    busRouteModel.getZROUTE_ID(),
                    busRouteModel.isZIS_SCIENCE_PARK_BUS_ROUTE() ? "1" : "0")
                    .count(BusRouteModel.class) == 0) {
                    busRouteModel.clearSavedState();
                    busRouteModel.save();
                }
            }

            // Every other table is copied row by row into a fresh model and saved as a new record,
            // with no duplicate check as routes have; null lists from a first install are skipped.
            if (busCollectionModels != null) {
                for (BusCollectionModel busCollectionModel : busCollectionModels) {
                    BusCollectionModel collectionObject = new BusCollectionModel();
                    collectionObject.clone(busCollectionModel);
                    collectionObject.save();
                }
            }

            if (busStopCollectionModels != null) {
                for (BusStopCollectionModel busStopCollectionModel : busStopCollectionModels) {
                    BusStopCollectionModel collectionObject = new BusStopCollectionModel();
                    collectionObject.clone(busStopCollectionModel);
                    collectionObject.save();
                }
            }

            if (busStopWidgetModels != null) {
                for (BusStopWidgetModel busStopWidgetModel : busStopWidgetModels) {
                    BusStopWidgetModel collectionObject = new BusStopWidgetModel();
                    collectionObject.clone(busStopWidgetModel);
                    collectionObject.save();
                }
            }

            if (suggestionModels != null) {
                for (SuggestionModel suggestionModel : suggestionModels) {
                    SuggestionModel collectionObject = new SuggestionModel();
                    collectionObject.clone(suggestionModel);
                    collectionObject.save();
                }
            }

            if (bikeCollectionModels != null) {
                for (BikeCollectionModel bikeCollectionModel : bikeCollectionModels) {
                    BikeCollectionModel collectionObject = new BikeCollectionModel();
                    collectionObject.clone(bikeCollectionModel);
                    collectionObject.save();
                }
            }

            if (terminiSuggestionModels != null) {
                for (TerminiSuggestionModel terminiSuggestionModel : terminiSuggestionModels) {
                    TerminiSuggestionModel collectionObject = new TerminiSuggestionModel();
                    collectionObject.clone(terminiSuggestionModel);
                    collectionObject.save();
                }
            }

            if (predictionModels != null) {
                for (PredictionModel predictionModel : predictionModels) {
                    PredictionModel collectionObject = new PredictionModel();
                    collectionObject.clone(predictionModel);
                    collectionObject.save();
                }
            }

            if (trainRouteModels != null) {
                for (TrainRouteModel trainRouteModel : trainRouteModels) {
                    TrainRouteModel collectionObject = new TrainRouteModel();
                    collectionObject.clone(trainRouteModel);
                    collectionObject.save();
                }
            }

            if (trainBookModels != null) {
                for (TrainBookModel trainBookModel : trainBookModels) {
                    TrainBookModel collectionObject = new TrainBookModel();
                    collectionObject.clone(trainBookModel);
                    collectionObject.save();
                }
            }

            if (trainBookResultModels != null) {
                for (TrainBookResultModel trainBookResultModel : trainBookResultModels) {
                    TrainBookResultModel collectionObject = new TrainBookResultModel();
                    collectionObject.clone(trainBookResultModel);
                    collectionObject.save();
                }
            }

            if (metroPredictionModels != null) {
                for (MetroPredictionModel metroPredictionModel : metroPredictionModels) {
                    MetroPredictionModel collectionObject = new MetroPredictionModel();
                    collectionObject.clone(metroPredictionModel);
                    collectionObject.save();
                }
            }
        }

        return result;
    }

    /**
     * AsyncTask calls this on the UI thread; only the download path publishes, and only the first
     * value is forwarded.
     */
    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (progressCallback != null && progressCallback.get() != null) {
            progressCallback.get()
                .onProgress(values[0]);
        }
    }

    /**
     * callback takes precedence; if both listeners have been cleared, the result is dropped.
     */
    @Override
    public void onPostExecute(Boolean result) {
        if (callback != null && callback.get() != null) {
            callback.get()
                .onResult(result);
        } else if (progressCallback != null && progressCallback.get() != null) {
            progressCallback.get()
                .onResult(result);
        }
    }

    /**
     * Listener for asset mode; it receives only the final outcome.
     */
    public interface DbInitListener {

        void onResult(boolean result);
    }

    /**
     * Listener for download mode; onProgress receives the percentages computed from the content
     * length.
     */
    public interface InstallProgressListener {

        void onResult(boolean result);

        void onProgress(int progress);
    }
}
