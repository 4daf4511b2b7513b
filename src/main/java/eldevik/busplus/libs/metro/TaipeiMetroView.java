package eldevik.busplus.libs.metro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.core.graphics.PathParser;

import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AssetUtils;
import eldevik.busplus.AttacherHost;
import eldevik.busplus.ButtonType;
import eldevik.busplus.DragHelper;
import eldevik.busplus.DragListener;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.MetroListener;
import eldevik.busplus.MetroSelectedListener;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.models.MetroPredictionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Draws the Taipei metro map (the Tamsui-Xinyi, Songshan-Xindian and Bannan lines with their
 * branches) in a 1330 × 1480 design space laid out from the stations' positions, scaled by scale
 * and shifted by offsetX/offsetY, then zoomed and panned by displayMatrix from the DragHelper.
 * Every station table is indexed [group][station]: group 0 the red line, 1 the green line, 2 the
 * blue line, 3 the transfer stations, which carry the ids and colours of both their lines. The
 * light-rail badge beside Hongshulin opens the Danhai map page.
 */
public class TaipeiMetroView extends View implements AttacherHost {
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public float viewWidth;
  public float viewHeight;
  public float offsetX;
  public float offsetY;
  public float scale;
  public Path[] lines = new Path[0];
  public final RectF scratchRect = new RectF();
  public final Rect textBounds = new Rect();
  public DragHelper attacher;
  public DragListener dragListener;
  public MetroListener metroListener;
  public MetroSelectedListener selectionListener;
  /**
   * {-1, -1} means no station is selected. Either part being -1 is treated as no selection
   * throughout.
   */
  public int[] selectedIndex = new int[]{-1, -1};
  public float pulseProgress = 0;
  public boolean pulsing = true;
  public ValueAnimator pulseAnimator;
  public boolean dragging = false;
  /**
   * This stays null until the DragHelper calls setImageMatrix. onDraw, handleTap and drawLabel
   * dereference it, and selectStation waits for it.
   */
  public Matrix displayMatrix = null;
  public boolean matrixChanged = false;
  public final RectF viewBounds = new RectF();
  public float matrixScale = 1;
  /**
   * This stays empty until a station is loaded. onDraw draws the numbers only when its group count
   * equals stationPoints.length.
   */
  public int[][][] fareTimes = new int[0][][];
  public int type = 0;
  public ThemeHelper.ThemeStyle theme;
  /**
   * The Danhai light-rail badge beside Hongshulin (design units: centre x, y and radius).
   */
  public final float[] badge = new float[]{418, 176, 24};
  /**
   * Coordinates are in design units. The [group][station] order must match every other station
   * table, because all of them share the same indices.
   */
  public final float[][][] stationPoints = new float[][][]{
      {{979, 938}, {941, 934}, {885, 933}, {832, 936}, {786, 933}, {748, 930}, {679, 882}, {703, 783}, {696, 755}, {700, 699}, {728, 617}, {735, 563}, {715, 504}, {694, 463}, {675, 435}, {623, 394}, {594, 366}, {580, 326}, {507, 292}, {439, 333}, {404, 365}, {362, 296}, {358, 187}, {283, 106}, {605, 296}},
      {{799, 1399}, {819, 1339}, {829, 1291}, {821, 1244}, {817, 1182}, {806, 1127}, {781, 1047}, {746, 1011}, {716, 977}, {651, 920}, {645, 835}, {773, 818}, {835, 818}, {878, 821}, {946, 822}, {1022, 831}, {757, 1313}},
      {{138, 1389}, {231, 1343}, {276, 1304}, {301, 1229}, {322, 1149}, {359, 1086}, {377, 1052}, {409, 996}, {433, 954}, {588, 921}, {718, 863}, {773, 879}, {833, 883}, {874, 884}, {911, 884}, {952, 886}, {1014, 887}, {1050, 861}, {1110, 828}, {1186, 818}, {1246, 798}},
      {{691, 938}, {686, 854}, {702, 814}, {634, 880}},
  };
  public static final String[][] stationNames = new String[][]{
      {"象山", "台北101/世貿", "信義安和", "大安", "大安森林公園", "東門", "台大醫院", "雙連", "民權西路", "圓山", "劍潭", "士林", "芝山", "明德", "石牌", "唭哩岸", "奇岩", "北投", "復興崗", "忠義", "關渡", "竹圍", "紅樹林", "淡水", "新北投"},
      {"新店", "新店區公所", "七張", "大坪林", "景美", "萬隆", "公館", "台電大樓", "古亭", "小南門", "北門", "松江南京", "南京復興", "台北小巨蛋", "南京三民", "松山", "小碧潭"},
      {"頂埔", "永寧", "土城", "海山", "亞東醫院", "府中", "板橋", "新埔", "江子翠", "龍山寺", "善導寺", "忠孝新生", "忠孝復興", "忠孝敦化", "國父紀念館", "市政府", "永春", "後山埤", "昆陽", "南港", "南港展覽館"},
      {"中正紀念堂", "台北車站", "中山", "西門"},
  };
  public static final String[][] stationNamesEn = new String[][]{
      {"Xiangshan", "Taipei 101/World Trade Center", "Xinyi Anhe", "Daan", "Daan Park", "Dongmen", "NTU Hospital", "Shuanglian", "Minquan W. Rd.", "Yuanshan", "Jiantan", "Shilin", "Zhishan", "Mingde", "Shipai", "Qilian", "Qiyan", "Beitou", "Fuxinggang", "Zhongyi", "Guandu", "Zhuwei", "Hongshulin", "Tamsui", "Xinbeitou"},
      {"Xindian", "Xindian District Office", "Qizhang", "Dapinglin", "Jingmei", "Wanlong", "Gongguan", "Taipower Building", "Guting", "Xiaonanmen", "Beimen", "Songjiang Nanjing", "Nanjing Fuxing", "Taipei Arena", "Nanjing Sanmin", "Songshan", "Xiaobitan"},
      {"Dingpu", "Yongning", "Tucheng", "Haishan", "Far Eastern Hospital", "Fuzhong", "Banqiao", "Xinpu", "Jiangzicui", "Longshan Temple", "Shandao Temple", "Zhongxiao Xinsheng", "Zhongxiao Fuxing", "Zhongxiao Dunhua", "Sun Yat-Sen Memorial Hall", "Taipei City Hall", "Yongchun", "Houshanpi", "Kunyang", "Nangang", "Nangang Exhibition Center"},
      {"Chiang Kai-Shek Memorial Hall", "Taipei Main Station", "Zhongshan", "Ximen"},
  };
  public static final float[][][] stationCoords = new float[][][]{
      {{25.03265f, 121.56981f}, {25.0332f, 121.56306f}, {25.03339f, 121.55297f}, {25.03297f, 121.54356f}, {25.03338f, 121.53541f}, {25.03386f, 121.52863f}, {25.04167f, 121.51617f}, {25.05775f, 121.52061f}, {25.06233f, 121.51937f}, {25.07138f, 121.52001f}, {25.0847f, 121.52498f}, {25.09352f, 121.52624f}, {25.10307f, 121.52259f}, {25.1097f, 121.51888f}, {25.1144f, 121.51557f}, {25.12093f, 121.50628f}, {25.12556f, 121.50104f}, {25.13199f, 121.49863f}, {25.13753f, 121.48552f}, {25.13096f, 121.47332f}, {25.12563f, 121.46713f}, {25.13692f, 121.4596f}, {25.15466f, 121.45888f}, {25.16783f, 121.44554f}, {25.13695f, 121.50306f}},
      {{24.95773f, 121.5377f}, {24.96746f, 121.54121f}, {24.97522f, 121.54307f}, {24.98285f, 121.54161f}, {24.99287f, 121.54085f}, {25.00195f, 121.53898f}, {25.01491f, 121.53441f}, {25.0207f, 121.52818f}, {25.02627f, 121.52287f}, {25.03553f, 121.51133f}, {25.04934f, 121.51019f}, {25.05208f, 121.53301f}, {25.05212f, 121.54408f}, {25.05164f, 121.55179f}, {25.05148f, 121.56399f}, {25.05001f, 121.57754f}, {24.97172f, 121.5302f}},
      {{24.95932f, 121.41959f}, {24.96684f, 121.43618f}, {24.97315f, 121.44427f}, {24.98533f, 121.44874f}, {24.99823f, 121.45244f}, {25.00849f, 121.45917f}, {25.01413f, 121.46237f}, {25.02322f, 121.46799f}, {25.03f, 121.47224f}, {25.0354f, 121.49994f}, {25.04476f, 121.52323f}, {25.04224f, 121.53298f}, {25.0416f, 121.5437f}, {25.04142f, 121.55101f}, {25.0413f, 121.5577f}, {25.0411f, 121.56504f}, {25.04088f, 121.57601f}, {25.04504f, 121.58245f}, {25.0505f, 121.5933f}, {25.05208f, 121.6067f}, {25.05533f, 121.61752f}},
      {{25.03262f, 121.51831f}, {25.04624f, 121.51744f}, {25.05268f, 121.52043f}, {25.04209f, 121.50828f}},
  };
  /**
   * The newline separates the line letters from the number for display. The lookup keys remove it,
   * so "R\n22A" becomes "R22A".
   */
  public static final String[][][] stationIds = new String[][][]{
      {{"R\n02"}, {"R\n03"}, {"R\n04"}, {"R\n05"}, {"R\n06"}, {"R\n07"}, {"R\n09"}, {"R\n12"}, {"R\n13"}, {"R\n14"}, {"R\n15"}, {"R\n16"}, {"R\n17"}, {"R\n18"}, {"R\n19"}, {"R\n20"}, {"R\n21"}, {"R\n22"}, {"R\n23"}, {"R\n24"}, {"R\n25"}, {"R\n26"}, {"R\n27"}, {"R\n28"}, {"R\n22A"}},
      {{"G\n01"}, {"G\n02"}, {"G\n03"}, {"G\n04"}, {"G\n05"}, {"G\n06"}, {"G\n07"}, {"G\n08"}, {"G\n09"}, {"G\n11"}, {"G\n13"}, {"G\n15"}, {"G\n16"}, {"G\n17"}, {"G\n18"}, {"G\n19"}, {"G\n03A"}},
      {{"BL\n01"}, {"BL\n02"}, {"BL\n03"}, {"BL\n04"}, {"BL\n05"}, {"BL\n06"}, {"BL\n07"}, {"BL\n08"}, {"BL\n09"}, {"BL\n10"}, {"BL\n13"}, {"BL\n14"}, {"BL\n15"}, {"BL\n16"}, {"BL\n17"}, {"BL\n18"}, {"BL\n19"}, {"BL\n20"}, {"BL\n21"}, {"BL\n22"}, {"BL\n23"}},
      {{"R\n08", "G\n10"}, {"R\n10", "BL\n12"}, {"R\n11", "G\n14"}, {"G\n12", "BL\n11"}},
  };
  public static final int[][][] stationColors = new int[][][]{
      {{0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}, {0xFFE3002C}},
      {{0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}, {0xFF008659}},
      {{0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}, {0xFF0070BD}},
      {{0xFFE3002C, 0xFF008659}, {0xFFE3002C, 0xFF0070BD}, {0xFFE3002C, 0xFF008659}, {0xFF008659, 0xFF0070BD}},
  };
  /**
   * The corners reuse the station points, and the transfer points (such as 691,938) appear in
   * several paths. Each entry is coloured by the same index in lineColors.
   */
  public final String[] linePaths = new String[]{
      "M979,938L941,934L885,933L832,936L786,933L748,930L691,938L679,882L686,854L702,814L703,783L696,755L700,699L728,617L735,563L715,504L694,463L675,435L623,394L594,366L580,326L507,292L439,333L404,365L362,296L358,187L283,106",
      "M580,326L605,296",
      "M799,1399L819,1339L829,1291L821,1244L817,1182L806,1127L781,1047L746,1011L716,977L691,938L651,920L634,880L645,835L702,814L773,818L835,818L878,821L946,822L1022,831",
      "M829,1291L757,1313",
      "M138,1389L231,1343L276,1304L301,1229L322,1149L359,1086L377,1052L409,996L433,954L588,921L634,880L686,854L718,863L773,879L833,883L874,884L911,884L952,886L1014,887L1050,861L1110,828L1186,818L1246,798",
  };
  /**
   * The second and fourth colours belong to the short spur paths, 580,326→605,296 and
   * 829,1291→757,1313.
   */
  public final int[] lineColors = new int[]{0xFFE3002C, 0xFFFD92A3, 0xFF008659, 0xFFCFDB00, 0xFF0070BD};

  public TaipeiMetroView(Context context, AttributeSet attrs) {
    super(context, attrs);

    setupLayout(context);
  }

  /**
   * [line, station] of the closest station within 1000 m of the point, or {-1, -1}.
   */
  public static int[] findNearestStation(double latitude, double longitude) {
    LatLng position = new LatLng(latitude, longitude);
    double minDistance = Double.MAX_VALUE;
    int[] result = new int[]{-1, -1};
    for (int i = 0; i < stationCoords.length; i++) {
      for (int j = 0; j < stationCoords[i].length; j++) {
        double distance = GeoUtils.distanceBetween(position, new LatLng(stationCoords[i][j][0], stationCoords[i][j][1]));
        // Only stations within 1000 are candidates. Because the comparison is strict, a tie keeps
        // the station found first.
        if (1000 >= distance && distance < minDistance) {
          minDistance = distance;
          result = new int[]{i, j};
        }
      }
    }
    return result;
  }

  /**
   * [line, station] of the station of that Chinese name, or {-1, -1}.
   */
  public static int[] findStation(String name) {
    // Transfer stations are listed only in group 3, so each name occurs once and the first match
    // is the only one.
    for (int i = 0; i < stationNames.length; i++) {
      for (int j = 0; j < stationNames[i].length; j++) {
        if (stationNames[i][j].equals(name)) {
          return new int[]{i, j};
        }
      }
    }
    return new int[]{-1, -1};
  }

  /**
   * The station's ids, the line letters and the number split by a newline for display; a
   * transfer station has one a line. Null for an index out of range.
   */
  public static String[] getStationIds(int x, int y) {
    try {
      return stationIds[x][y];
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The colour of each of the station's lines, in the order of its ids.
   */
  public static int[] getLineColors(int x, int y) {
    // There is no range guard here, unlike the other getters, so a bad index throws.
    return stationColors[x][y];
  }

  /**
   * The names the backend knows the station by: {Chinese, English}. Null out of range.
   */
  public static String[] getApiIds(int x, int y) {
    try {
      return new String[]{stationNames[x][y], stationNamesEn[x][y]};
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * [latitude, longitude], or null out of range.
   */
  public static float[] getStationLocation(int x, int y) {
    try {
      return stationCoords[x][y];
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The key of the station's photo (its first id).
   */
  public String getStationCode(int x, int y) {
    try {
      // For example, {"R\n22A"} gives "taipei_R22A". A transfer station uses only its first id.
      return "taipei_" + stationIds[x][y][0].replace("\n", "");
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The keys of the station's platform and exit maps, one a line it serves.
   */
  public String[] getLookupKey(int x, int y) {
    try {
      String[] keys = new String[stationIds[x][y].length];
      for (int i = 0; i < keys.length; i++) {
        // For example, {"R\n08", "G\n10"} gives taipei_R08_exits and taipei_G10_exits.
        keys[i] = "taipei_" + stationIds[x][y][i].replace("\n", "") + "_exits";
      }
      return keys;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The key of the station's information board photo.
   */
  public String getLookupValue(int x, int y) {
    String code = getStationCode(x, y);
    return code == null ? null : code + "_info";
  }

  /**
   * Where the toilets and the information desk are, and when bicycles may be taken on board, in
   * the current locale.
   */
  public String[] getExitInfo(int x, int y) {
    // The last group holds the transfer stations.
    boolean transfer = x == stationIds.length - 1;
    if (LocaleUtils.isChinese()) {
      return new String[]{"付費區內", "大廳層詢問處", transfer ? "不開放" : "例假日開放"};
    }
    return new String[]{"Inside the paid area", "At the concourse", transfer ? "Not allowed" : "Weekends and holidays"};
  }

  /**
   * Three passes, over Chinese names, English names and ids; each station at most once. Both
   * spellings 台 and 臺 of the query are tried.
   */
  public List<MetroPredictionModel> search(String text) {
    List<MetroPredictionModel> result = new ArrayList<>();
    List<String> added = new ArrayList<>();
    for (int pass = 0; pass < 3; pass++) {
      for (int i = 0; i < stationNames.length; i++) {
        for (int j = 0; j < stationNames[i].length; j++) {
          boolean match;
          if (pass == 0) {
            // The query is tried with each spelling, so a query of 臺北 still matches 台北車站 in the
            // table.
            match = stationNames[i][j].contains(text.replace("台", "臺")) || stationNames[i][j].contains(text.replace("臺", "台"));
          } else if (pass == 1) {
            match = stationNamesEn[i][j].toLowerCase().contains(text.toLowerCase());
          } else {
            match = false;
            for (String id : stationIds[i][j]) {
              match |= id.replace("\n", "").toLowerCase().contains(text.toLowerCase());
            }
          }
          // The "i,j" key stops a station matched in an earlier pass from being added again. This
          // keeps Chinese-name matches ahead of English-name and id matches.
          String unique = i + "," + j;
          if (match && !added.contains(unique)) {
            added.add(unique);
            MetroPredictionModel model = new MetroPredictionModel();
            model.setName(stationNames[i][j]);
            model.setNameEn(stationNamesEn[i][j]);
            // The lists are cleared before filling, so the model holds only this station's ids and
            // position, whatever it started with.
            model.getIds().clear();
            model.getIds().addAll(Arrays.asList(stationIds[i][j]));
            model.getPosition().clear();
            model.getPosition().add(i);
            model.getPosition().add(j);
            result.add(model);
          }
        }
      }
    }
    return result;
  }

  private void selectStationWhenReady(final int x, final int y, final boolean animate, final boolean vibrate) {
    // This polls every 100 ms on the worker thread and goes on only after setImageMatrix has run.
    while (displayMatrix == null) {
      try {
        Thread.sleep(100);
      } catch (Exception ignored) {
      }
    }
    // selectStation changes view state and starts animators, so it has to run on the main looper.
    new Handler(Looper.getMainLooper()).post(() -> selectStation(x, y, animate, vibrate));
  }

  /**
   * Zooms to 3× on the station (animated or not), loads its fares and times and tells the
   * listener. A -1 index clears the selection.
   */
  public void selectStation(final int x, int y, final boolean animate, final boolean vibrate) {
    // Clearing the selection neither notifies the listener nor starts a pulse. updatePulse stops
    // any running pulse on its next frame.
    if (x == -1 || y == -1) {
      selectedIndex = new int[]{-1, -1};
      invalidate();
      return;
    }
    if (displayMatrix == null) {
      new Thread(() -> selectStationWhenReady(x, y, animate, vibrate)).start();
      return;
    }

    // The start matrix is captured before the animation, so each frame interpolates from it rather
    // than from the previous frame.
    float[] values = new float[9];
    displayMatrix.getValues(values);
    float targetScale = 3;
    float[] point = stationPoints[x][y];
    // This is the station centre in view coordinates before the zoom and pan matrix is applied.
    float centerX = point[0] * scale + offsetX;
    float centerY = point[1] * scale + offsetY;
    if (animate) {
      // The flag is reset so the animation isn't cancelled at once. A drag during the animation
      // sets it again, and animateMatrix then cancels.
      dragging = false;
      ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.setDuration(400);
      animator.addUpdateListener(v -> animateMatrix(values, targetScale, centerX, centerY, v));
      animator.start();
    } else {
      // The translation is clamped to the range [-2 × width, 0] so the 3× map keeps covering the
      // view. For example, with width 1000 and centerX 100, -300 + 500 = 200 is clamped to 0.
      float x2 = Math.max(Math.min(-centerX * 3 + getWidth() / 2.0f, 0), -getWidth() * 2);
      // The station is placed 48dp above the vertical centre, with the same clamp applied over
      // height.
      float y2 = Math.max(Math.min(-centerY * 3 + getHeight() / 2.0f - AppUtils.dpToPx(48, getContext()), 0), -getHeight() * 2);
      attacher.setMatrixValues(new float[]{3, 0, x2, 0, 3, y2, 0, 0, 1});
    }
    if (vibrate) {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    selectedIndex = new int[]{x, y};
    loadFareTimes(x, y);
    invalidate();
    // This restarts the pulse from zero, so a new selection gets a full pulse.
    startPulseAnimation();

    if (selectionListener != null) {
      selectionListener.onMetroSelected(x, y, stationNames[x][y], stationNamesEn[x][y]);
    }
  }

  /**
   * width and height carry the station centre, which the caller passes as centerX and centerY.
   */
  private void animateMatrix(float[] values, float scale, float width, float height, ValueAnimator animator) {
    if (dragging) {
      animator.cancel();
    }
    float v = (Float) animator.getAnimatedValue();
    float s = values[0] + (scale - values[0]) * v;
    // The clamp -(scale - 1) × width equals the -2 × width used in the unanimated branch for scale
    // 3. v runs from 0 to 1 between the captured and the target translation.
    float x = values[2] + (Math.max(Math.min(-width * scale + getWidth() / 2.0f, 0), -getWidth() * (scale - 1)) - values[2]) * v;
    float y = values[5] + (Math.max(Math.min(-height * scale + getHeight() / 2.0f - AppUtils.dpToPx(48, getContext()), 0),
        -getHeight() * (scale - 1)) - values[5]) * v;
    attacher.setMatrixValues(new float[]{s, 0, x, 0, s, y, 0, 0, 1});
  }

  /**
   * The rows for the selected station as [group][station][type]: type 0 the minutes, 1 the
   * single-ticket fare, 2 the concession fare to each station.
   */
  public final void loadFareTimes(int x, int y) {
    try {
      // The whole asset is parsed again on every selection, then indexed by the selected station's
      // [x][y].
      JSONArray jsonArray = new JSONArray(AssetUtils.readAsset(getContext(), "metro_taipei_fare_time.json"))
          .getJSONArray(x).getJSONArray(y);
      fareTimes = new int[jsonArray.length()][][];
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONArray row = jsonArray.getJSONArray(i);
        fareTimes[i] = new int[row.length()][];
        for (int j = 0; j < row.length(); j++) {
          JSONArray values = row.getJSONArray(j);
          fareTimes[i][j] = new int[values.length()];
          for (int k = 0; k < values.length(); k++) {
            fareTimes[i][j][k] = values.getInt(k);
          }
        }
      }
      invalidate();
    } catch (JSONException e) {
      // On a parse error the array is empty, so onDraw skips the numbers because a group count of
      // 0 never equals stationPoints.length.
      fareTimes = new int[0][][];
    }
  }

  /**
   * Takes the current theme and reloads the selected station's fares and times.
   */
  public void loadFareTable() {
    theme = ThemeHelper.getThemeStyle(getContext());
    if (selectedIndex[0] != -1 && selectedIndex[1] != -1) {
      loadFareTimes(selectedIndex[0], selectedIndex[1]);
    }
    invalidate();
  }

  /**
   * The station's first and last trains a direction: [line, colour, destination (Chinese,
   * English), first trains..., last trains...]; empty when the asset can't be read.
   */
  public String[][] loadTimetable(int x, int y) {
    try {
      JSONArray jsonArray = new JSONArray(AssetUtils.readAsset(getContext(), "metro_taipei_timetable.json"))
          .getJSONArray(x).getJSONArray(y);
      // Row lengths differ, because each row holds one destination and then a variable number of
      // first and last trains.
      String[][] result = new String[jsonArray.length()][];
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONArray row = jsonArray.getJSONArray(i);
        result[i] = new String[row.length()];
        for (int j = 0; j < row.length(); j++) {
          result[i][j] = row.getString(j);
        }
      }
      return result;
    } catch (JSONException e) {
      return new String[0][];
    }
  }

  public final void startPulseAnimation() {
    if (pulseAnimator != null) {
      pulseAnimator.cancel();
    }
    pulseProgress = 0;
    pulseAnimator = ValueAnimator.ofFloat(0, 1);
    pulseAnimator.setDuration(1000);
    // This repeats until it is cancelled. cancel() also calls onAnimationEnd, which is how the
    // pulse flag gets cleared.
    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
    // This is an ease-out cubic: at v = 0.5 the progress is already 0.875.
    pulseAnimator.setInterpolator(v -> (float) (1 - Math.pow(1 - v, 3)));
    pulseAnimator.addUpdateListener(this::updatePulse);
    pulseAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        pulseAnimator.setStartDelay(500);
        if (pulsing) {
          pulsing = false;
          invalidate();
        }
      }
    });
    pulseAnimator.start();
  }

  private void updatePulse(ValueAnimator animator) {
    // The selection was cleared, so the pulse stops itself and redraws once to remove the ring.
    if (selectedIndex[0] == -1 || selectedIndex[1] == -1) {
      animator.cancel();
      pulsing = false;
      invalidate();
      return;
    }
    pulseProgress = (Float) animator.getAnimatedValue();
    float[] point = stationPoints[selectedIndex[0]][selectedIndex[1]];
    // The ring grows from 11 to 55 design units over one pulse.
    float boundSize = (11 + 44 * pulseProgress) * scale * matrixScale;
    scratchRect.set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
        point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);
    displayMatrix.mapRect(scratchRect);
    // The view is invalidated only while the ring is on screen and mid-pulse, plus once more to
    // erase it when pulsing ends.
    if (isInView() && 0 < pulseProgress && pulseProgress < 1) {
      pulsing = true;
      invalidate();
    } else if (pulsing) {
      pulsing = false;
      invalidate();
    }
  }

  private void snapZoom() {
    // After a gesture, a zoom that lands just above 1 (up to 1.15) snaps back to 1, unless the
    // matrix changed after the release.
    if (1 < attacher.getScale() && attacher.getScale() <= 1.15f && !matrixChanged) {
      attacher.setScale(1, true);
    }
  }

  private void onDragStart(float x, float y) {
    dragging = true;
    // The listener hears about drags only when the map is zoomed in.
    if (dragListener != null && matrixScale > 1) {
      dragListener.onDrag();
    }
  }

  /**
   * A tap on the light-rail badge opens the Danhai page; otherwise the nearest station within 1.5
   * times its mapped hit box is selected.
   */
  private void handleTap(View v, float x, float y) {
    // The hit box is the badge's bounding square, mapped to screen coordinates.
    scratchRect.set((badge[0] - badge[2]) * scale + offsetX, (badge[1] - badge[2]) * scale + offsetY,
        (badge[0] + badge[2]) * scale + offsetX, (badge[1] + badge[2]) * scale + offsetY);
    displayMatrix.mapRect(scratchRect);
    if (scratchRect.contains(x, y)) {
      if (metroListener != null) {
        // This passes the position of entry 3 in ButtonType.tabOrder.
        metroListener.onButtonClick(ButtonType.tabOrder.indexOf(3));
      }
      return;
    }

    // The box is 32 units wide after mapping. A tap counts within 1.5 × its mapped width, which is
    // 48 × scale design units at zoom 1, and grows with zoom.
    float boundSize = 16 * scale;
    int resultX = -1, resultY = -1;
    double minDistance = Double.MAX_VALUE;
    for (int i = 0; i < stationPoints.length; i++) {
      for (int j = 0; j < stationPoints[i].length; j++) {
        float[] point = stationPoints[i][j];
        scratchRect.set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
            point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);
        displayMatrix.mapRect(scratchRect);
        double distance = Math.hypot(scratchRect.centerX() - x, scratchRect.centerY() - y);
        // The closest qualifying station wins. Taps on empty map select nothing and keep the
        // current selection.
        if (distance < minDistance && distance <= scratchRect.width() * 1.5f) {
          resultX = i;
          resultY = j;
          minDistance = distance;
        }
      }
    }
    if (resultX != -1) {
      selectStation(resultX, resultY, true, true);
    }
  }

  @Override
  public void onSizeChanged(int width, int height, int oldW, int oldH) {
    super.onSizeChanged(width, height, oldW, oldH);
    viewWidth = width;
    viewHeight = height;
    viewBounds.set(0, 0, viewWidth, viewHeight);
    // The constructor runs while the size is still 0, so the real scale, offsets and paths are set
    // here.
    setupLayout(getContext());
  }

  public final boolean isInView() {
    // The 20-unit margin keeps strokes, rings and labels that overlap the edge from being culled.
    float boundCheck = 20 * scale * matrixScale;
    // This expects scratchRect to be mapped to screen coordinates already, and it tests for
    // overlap with the view.
    return viewBounds.left < scratchRect.right + boundCheck
        && scratchRect.left - boundCheck < viewBounds.right
        && viewBounds.top < scratchRect.bottom + boundCheck
        && scratchRect.top - boundCheck < viewBounds.bottom;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      matrixChanged = false;
      // The 100 ms delay lets a matrix change that follows the release set matrixChanged first, so
      // snapZoom skips it.
      postDelayed(this::snapZoom, 100);
    }
    return super.dispatchTouchEvent(event);
  }

  public final void drawLabel(Canvas canvas, String label, float x, float y) {
    // The bounds use the paint's current text size, and the rectangle rises above the baseline at
    // y.
    paint.getTextBounds(label, 0, label.length(), textBounds);
    scratchRect.set(x, y - textBounds.height(), x + textBounds.width(), y);
    displayMatrix.mapRect(scratchRect);
    if (isInView()) {
      canvas.drawText(label, x, y, paint);
    }
  }

  /**
   * Lines, then the stations (a transfer station as a white ring in both colours), their names,
   * the light-rail badge, the selected pulse and the numbers from the selected station on top.
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.save();
    // Everything below is drawn in pre-matrix view coordinates (design × scale + offset) and
    // zoomed and panned by this matrix.
    canvas.setMatrix(displayMatrix);

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeWidth(8 * scale);
    // Each path is culled by its own mapped bounds, so paths off screen are not stroked.
    for (int i = 0; i < lines.length; i++) {
      paint.setColor(lineColors[i]);
      lines[i].computeBounds(scratchRect, true);
      displayMatrix.mapRect(scratchRect);
      if (isInView()) {
        canvas.drawPath(lines[i], paint);
      }
    }

    // The station ring has radius 9 units with a 4-unit stroke. A transfer station gets a second
    // ring at 13 units in its second colour.
    float radius = 9 * scale;
    paint.setStrokeWidth(4 * scale);
    for (int i = 0; i < stationPoints.length; i++) {
      for (int j = 0; j < stationPoints[i].length; j++) {
        float[] point = stationPoints[i][j];
        scratchRect.set(point[0] * scale + offsetX - radius, point[1] * scale + offsetY - radius,
            point[0] * scale + offsetX + radius, point[1] * scale + offsetY + radius);
        displayMatrix.mapRect(scratchRect);
        if (isInView()) {
          paint.setStyle(Paint.Style.FILL);
          // The fill hides the line passing under the station.
          paint.setColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, radius, paint);
          paint.setStyle(Paint.Style.STROKE);
          int[] colors = stationColors[i][j];
          paint.setColor(colors[0]);
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, radius, paint);
          if (colors.length > 1) {
            paint.setColor(colors[1]);
            canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, radius + 4 * scale, paint);
          }
        }
      }
    }

    paint.setStyle(Paint.Style.FILL);
    // Chinese labels use 16 units and English labels 12, to fit the longer English names.
    paint.setTextSize((LocaleUtils.isChinese() ? 16 : 12) * scale);
    paint.setColor(theme.getWindowBackground());
    String[][] names = LocaleUtils.isChinese() ? stationNames : stationNamesEn;
    for (int i = 0; i < names.length; i++) {
      for (int j = 0; j < names[i].length; j++) {
        float[] point = stationPoints[i][j];
        drawLabel(canvas, names[i][j], (point[0] + 16) * scale + offsetX, (point[1] + 6) * scale + offsetY);
      }
    }

    paint.setTextSize(20 * scale);
    drawLabel(canvas, LocaleUtils.isChinese() ? "台北捷運路線圖" : "Taipei Metro Map", 40 * scale + offsetX, 60 * scale + offsetY);

    // The light-rail badge
    paint.setColor(0xFFEB6C5D);
    // The badge is drawn without culling, so it is drawn every frame.
    canvas.drawCircle(badge[0] * scale + offsetX, badge[1] * scale + offsetY, badge[2] * scale, paint);
    paint.setColor(0xFFFFFFFF);
    paint.setTextSize(22 * scale);
    paint.setTextAlign(Paint.Align.CENTER);
    // The baseline is dropped 8 units so the centred letter sits in the middle of the circle.
    canvas.drawText("V", badge[0] * scale + offsetX, (badge[1] + 8) * scale + offsetY, paint);
    // Alignment is reset because the paint is shared and the next frame draws its labels
    // left-aligned.
    paint.setTextAlign(Paint.Align.LEFT);

    if (selectedIndex[0] > -1 && selectedIndex[1] > -1) {
      float[] point = stationPoints[selectedIndex[0]][selectedIndex[1]];
      float boundSize = (11 + 44 * pulseProgress) * scale * matrixScale;
      scratchRect.set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
          point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);
      if (isInView()) {
        if (0 < pulseProgress && pulseProgress < 1) {
          paint.setStyle(Paint.Style.FILL);
          // Alpha fades from 102 to 0 as the ring grows. For example, progress 0.5 gives 51.
          paint.setColor(AppUtils.withAlpha(theme.getGradientColor0(), Math.round(102 * (1 - pulseProgress))));
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, (11 + 44 * pulseProgress) * scale, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.getGradientColor0());
        canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, 11 * scale, paint);
      }

      // The minutes or fares from the selected station, centred on each other station
      if (fareTimes.length == stationPoints.length) {
        paint.setTextSize(10 * scale);
        paint.setColor(theme.getWindowBackground());
        for (int i = 0; i < stationPoints.length; i++) {
          for (int j = 0; j < stationPoints[i].length; j++) {
            if (i == selectedIndex[0] && j == selectedIndex[1]) {
              continue;
            }
            point = stationPoints[i][j];
            String text = Integer.toString(fareTimes[i][j][type]);
            float textWidth = paint.measureText(text);
            // ascent is negative, so this is the text height. Half of it added to the centre
            // places the baseline so the digits sit centred on the point.
            float textHeight = -(paint.ascent() + paint.descent());
            float startX = point[0] * scale + offsetX - textWidth / 2.0f;
            float startY = point[1] * scale + offsetY + textHeight / 2.0f;
            scratchRect.set(startX, startY - textHeight, startX + textWidth, startY);
            displayMatrix.mapRect(scratchRect);
            if (isInView()) {
              canvas.drawText(text, startX, startY, paint);
            }
          }
        }
      }
    }
    canvas.restore();
  }

  /**
   * Called from the constructor and again from onSizeChanged: fits the design space into the view
   * (16dp of horizontal margin) and rebuilds the line paths. The DragHelper is made once.
   */
  public final void setupLayout(Context context) {
    if (!AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.P)) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    // The layout editor preview gets a fixed white theme.
    if (isInEditMode()) {
      theme = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
    } else {
      theme = ThemeHelper.getThemeStyle(context);
    }
    // setupLayout runs again on every size change, so the helper and its listeners and scale
    // limits are set up only once.
    if (attacher == null) {
      attacher = new DragHelper(this);
      attacher.setMediumScale(2.0f);
      attacher.setMaximumScale(5.0f);
      attacher.setAllowParentInterceptOnEdge(false);
      attacher.setZoomable(true);
      attacher.setOnDragListener(this::onDragStart);
      attacher.setOnViewTapListener(this::handleTap);
    }
    paint.setTypeface(LocaleUtils.isChinese() ? Typeface.create("sans-serif", Typeface.BOLD)
        : Typeface.create("sans-serif-medium", Typeface.NORMAL));

    float density = AppUtils.getDisplayMetrics(context).densityDpi / 160.0f;
    // getHeight() and getWidth() are 0 during construction, so scale stays 0 until onSizeChanged.
    float ratioY = getHeight() / AppUtils.dpToPx(1480, context);
    float ratioX = (getWidth() - AppUtils.dpToPx(16, context)) / AppUtils.dpToPx(1330, context);
    // The smaller ratio wins so the whole 1330 × 1480 space fits, with 16dp of horizontal margin
    // left over.
    scale = Math.min(density * ratioY, density * ratioX);
    offsetY = 0;
    // The map is centred horizontally and pinned to the top.
    offsetX = (viewWidth - scale * 1330) / 2.0f;

    Matrix mx = new Matrix();
    mx.setScale(scale, scale);
    lines = new Path[linePaths.length];
    for (int i = 0; i < linePaths.length; i++) {
      Path path = PathParser.createPathFromPathData(linePaths[i]);
      // The paths get the same scale and then offset as the station points, so the lines pass
      // through the stations.
      path.transform(mx);
      path.offset(offsetX, offsetY);
      lines[i] = path;
    }
    invalidate();
  }

  @Override
  public void setImageMatrix(Matrix matrix) {
    displayMatrix = matrix;
    // This tells snapZoom that the matrix moved since the last release.
    matrixChanged = true;
    float[] values = new float[9];
    matrix.getValues(values);
    // The zoom is read from MSCALE_X, which assumes uniform scaling with no rotation.
    matrixScale = values[Matrix.MSCALE_X];
    invalidate();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Detaching cancels the pulse, so it restarts here when a station is still selected.
    if (selectedIndex[0] != -1 && selectedIndex[1] != -1) {
      startPulseAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Cancelling stops pulse updates and invalidations while the view is off screen.
    if (pulseAnimator != null) {
      pulseAnimator.cancel();
    }
    super.onDetachedFromWindow();
  }

  public DragHelper getAttacher() {
    return attacher;
  }

  public void setMetroListener(MetroListener l) {
    metroListener = l;
  }

  public void setOnDragListener(DragListener l) {
    dragListener = l;
  }

  public void setOnMetroSelectedListener(MetroSelectedListener l) {
    selectionListener = l;
  }

  public int getType() {
    return type;
  }

  /**
   * type picks the column of fareTimes shown at each station.
   */
  public void setType(int type) {
    // Only columns that exist in every fareTimes entry (0 to 2) are valid. A larger value throws
    // in onDraw once a station is selected.
    this.type = type;
    invalidate();
  }
}
