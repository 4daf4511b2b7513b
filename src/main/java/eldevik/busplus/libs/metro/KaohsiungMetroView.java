/*
 * Draws a pannable, zoomable diagram of a metro network and converts between station indexes,
 * names, ids, coordinates and per-station asset data. Every station is addressed by a pair (group,
 * index) into parallel nested tables such as stationPoints, stationNames, stationCoords and
 * getIds, where group 2 holds the single station shared by both lines. setupLayout fits the design
 * into the view and prebuilds all paths in view coordinates. A DragHelper owns pan and zoom and
 * pushes its transform back through setImageMatrix, which onDraw and the tap hit test use to skip
 * anything off screen. Selecting a station zooms to it, loads fare data from a JSON asset and
 * restarts a repeating pulse that onDraw renders.
 */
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

import com.google.android.gms.maps.model.LatLng;

import eldevik.busplus.AppUtils;
import eldevik.busplus.AssetUtils;
import eldevik.busplus.AttacherHost;
import eldevik.busplus.DragHelper;
import eldevik.busplus.DragListener;
import eldevik.busplus.GeoUtils;
import eldevik.busplus.LocaleUtils;
import eldevik.busplus.MetroListener;
import eldevik.busplus.MetroSelectedListener;
import androidx.core.graphics.PathParser;
import eldevik.busplus.ThemeHelper;
import eldevik.busplus.models.MetroPredictionModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements AttacherHost so the DragHelper created in setupLayout can hand its current transform
 * back through setImageMatrix.
 */
public class KaohsiungMetroView extends View implements AttacherHost {
  /**
   * One Paint is shared by every drawing step, so style, width, cap, join, size and color carry
   * over between sections of onDraw; each section must set whatever it relies on before drawing.
   */
  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * View size in pixels, recorded by onSizeChanged; viewWidth centers the design horizontally in
   * setupLayout.
   */
  public float viewWidth;
  public float viewHeight;
  /**
   * offsetX, offsetY and scale map design units to view pixels as design * scale + offset; for
   * example, with scale 0.5 and offsetX 20, design x 448 lands at view x 244.
   */
  public float offsetX;
  public float offsetY;
  public float scale;
  /**
   * Paths built by setupLayout, already scaled and offset into view coordinates; they stay empty
   * arrays until the first layout has run.
   */
  public Path[] lineOutlines = new Path[0];
  public Path[] lineStrokes = new Path[0];
  public Path[] iconFills = new Path[0];
  public Path[] iconStrokes = new Path[0];
  /**
   * Scratch rectangle shared by culling code: each caller fills it, maps it through displayMatrix
   * into screen space, then calls isInView, which reads it, so these three steps must stay in that
   * order.
   */
  public final RectF scratchRect = new RectF();
  /**
   * Receives text measurements from paint.getTextBounds before a label is culled.
   */
  public final Rect textBounds = new Rect();
  public DragHelper attacher;
  public DragListener dragListener;
  public MetroListener metroListener;
  /**
   * Outer line colors, indexed by the lineOutlines path index.
   */
  public final int[] outlineColors = new int[]{-3204260, -1273802};
  /**
   * Inner line colors for the white theme, indexed by lineStrokes; innerColorsAlt is used for any
   * other theme.
   */
  public final int[] innerColors = new int[]{-8864944, -4012856};
  public final int[] innerColorsAlt = new int[]{-8864944, -11576737};
  /**
   * Ring colors around station circles, indexed by station group, so this array needs one entry
   * per stationPoints group (three).
   */
  public final int[] ringColors = new int[]{-3204260, -1273802, -13158860};
  public final int[] ringColorsAlt = new int[]{-3204260, -1273802, -4801344};
  public final int[] lineColors = new int[]{-3489825, -673359, -8864729};
  public final int[] lineColorsAlt = new int[]{-9801594, -9937566, -8864729};
  /**
   * Design-unit centre of each station, grouped as 23, 13 and 1 entries; stationNames,
   * stationNamesEn, stationCoords, getIds and the label position tables follow exactly this shape,
   * and the tap test, pulse and fare numbers all index this table.
   */
  public final float[][][] stationPoints = new float[][][]{
      {{992, 1698}, {865, 1698}, {739, 1698}, {665, 1625}, {577, 1537}, {512, 1471}, {448, 1406}, {448, 1302},
          {448, 1068}, {448, 976}, {448, 894}, {448, 837}, {448, 770}, {448, 703}, {448, 636}, {448, 569}, {495, 521},
          {542, 474}, {543, 414}, {543, 354}, {543, 294}, {543, 232}, {543, 163}},
      {{144, 1318}, {320, 1318}, {383, 1256}, {544, 1191}, {628, 1191}, {781, 1191}, {845, 1191}, {909, 1191},
          {973, 1191}, {1035, 1191}, {1095, 1191}, {1155, 1191}, {1221, 1254}},
      {{448, 1192}}};
  /**
   * Free-standing map texts, one inner array per label where each element is a separate text line;
   * mapLabelPositions, mapLabelSizes and mapLabelColors are indexed in parallel by the outer
   * index.
   */
  public final String[][] mapLabels = new String[][]{
      {"C20臺鐵美術館"}, {"C19馬卡道"}, {"C18鼓山"}, {"C17鼓山區公所"}, {"C16文武聖殿"}, {"C15壽山公園"}, {"C14哈瑪星"}, {"C13駁二蓬萊"},
      {"C12駁二大義"}, {"C11真愛碼頭"}, {"C10光榮碼頭"}, {"C9旅運中心"}, {"C8高雄展覽館"}, {"C7軟體園區"}, {"C6經貿園區"},
      {"C5夢時代"}, {"C4凱旋中華"}, {"C3前鎮之星"}, {"C2凱旋瑞田"}, {"C1籬仔內"},
      {"C37輕軌機廠"}, {"C36凱旋二聖"}, {"C35凱旋武昌"}, {"C34五權國小"}, {"C33衛生局"}, {"C32", "凱旋公園"},
      {"高雄捷運路線圖"}, {"紅線 (南岡山－小港)"}, {"機場"}, {"高鐵"}, {"台鐵"}, {"港口"}, {"橘線 (西子灣－大寮)"}, {"輕軌 (籬仔內－哈瑪星)"},
      {"輕軌 (暫不營運)"}, {"資料來源：高雄捷運股份有限公司"}};
  /**
   * Baseline start point for each text line of mapLabels, in design units; each inner array must
   * have as many points as the matching label has lines, because onDraw indexes both with the same
   * j.
   */
  public final float[][][] mapLabelPositions = new float[][][]{
      {{12.58f, 947f}}, {{48.3f, 1007f}}, {{66.5f, 1063f}}, {{12.58f, 1127f}}, {{30.698f, 1183f}},
      {{30.698f, 1236f}}, {{156f, 1351.5f}}, {{30.698f, 1420f}}, {{33.697998f, 1476f}}, {{162.077f, 1460f}},
      {{293f, 1478f}}, {{214.042f, 1521f}}, {{233.042f, 1562f}}, {{291.924f, 1601f}}, {{329.042f, 1640f}},
      {{439.021f, 1695f}}, {{528.000f, 1643f}}, {{613.000f, 1562f}}, {{656.000f, 1520f}},
      {{693.000f, 1482f}}, {{725.000f, 1443f}}, {{725.000f, 1396f}}, {{725.000f, 1351f}},
      {{725.000f, 1306f}}, {{725.000f, 1263f}}, {{724f, 1216f}, {724f, 1235f}}, {{676f, 161.5f}}, {{685.5f, 287.5f}},
      {{1135.5f, 287.5f}}, {{1135.5f, 343.5f}}, {{1135.5f, 400f}}, {{1135.5f, 456.5f}}, {{685.5f, 343.5f}},
      {{685.5f, 400f}}, {{686f, 452f}}, {{893f, 209.5f}}};
  /**
   * Text sizes in design units; onDraw multiplies them by scale.
   */
  public final int[] mapLabelSizes = new int[]{
      18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 74,
      24, 24, 24, 24, 24, 24, 24, 24, 20};
  /**
   * Label colors for the white theme; any entry equal to -16775143 is not drawn as is but replaced
   * in onDraw by the theme's window background color.
   */
  public final int[] mapLabelColors = new int[]{
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363,
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363,
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -16775143, -16775143, -16775143,
      -16775143, -16775143, -16775143, -16775143, -16775143, -16775143, -6710109};
  /**
   * Centres of the small dots drawn along the lines, in two groups; each group takes its color
   * from dotColors or dotColorsAlt, and the dots are only drawn, never hit-tested.
   */
  public final float[][][] interchangePoints = new float[][][]{
      {{678, 1475}, {641, 1512}, {596, 1556}, {537, 1616}, {478, 1668}, {437, 1632}, {398, 1592}, {360, 1553},
          {321, 1513}, {281, 1475}, {212, 1473}, {148, 1470}, {144, 1413}, {144, 1344}, {144, 1229}, {144, 1177},
          {144, 1121}, {144, 1057}, {144, 1001}, {144, 941}, {714, 1199}, {714, 1256}, {714, 1300}, {714, 1345},
          {714, 1390}, {713, 1437}},
      {{210, 921}, {272, 921}, {339, 921}, {448, 921}, {514, 921}, {575, 921}, {625, 921}, {669, 960}, {713, 1006},
          {714, 1069}, {714, 1130}}
  };
  /**
   * Dot colors per interchangePoints group; the Alt array is used for non-white themes.
   */
  public final int[] dotColors = new int[]{-8864944, -4012856};
  public final int[] dotColorsAlt = new int[]{-8864944, -11576737};
  /**
   * Currently selected station as {group, index}; {-1, -1} means nothing is selected, and
   * updatePulse cancels its animator when it sees that value.
   */
  public int[] selectedIndex = new int[]{-1, -1};
  public MetroSelectedListener selectionListener;
  /**
   * Eased progress of the current pulse, from 0 to 1; the ring radius drawn is 11 + 44 *
   * pulseProgress design units.
   */
  public float pulseProgress = 0;
  /**
   * Whether a pulse ring is currently showing; updatePulse and the pulse end callback toggle it
   * and invalidate when it changes.
   */
  public boolean pulsing = true;
  public ValueAnimator pulseAnimator;
  /**
   * Set when the user starts dragging; animateMatrix cancels an in-flight zoom animation when it
   * sees this, and selectStation clears it before starting one.
   */
  public boolean dragging = false;
  /**
   * Transform supplied by the DragHelper through setImageMatrix; it is null until the first call,
   * and onDraw, the tap test and selectStation all depend on it.
   */
  public Matrix displayMatrix = null;
  /**
   * True once setImageMatrix has run since the last finger release; snapZoom only acts while it is
   * false.
   */
  public boolean matrixChanged = false;
  public final RectF viewBounds = new RectF();
  /**
   * Horizontal scale of displayMatrix, used to widen cull margins and pulse bounds as the user
   * zooms in.
   */
  public float matrixScale = 1;
  /**
   * Fare and time numbers for the selected station, shaped [group][station][type]; onDraw only
   * draws them when the outer length equals the number of station groups.
   */
  public int[][][] fareTimes = new int[0][][];
  /**
   * Column selected in the innermost fareTimes arrays; setType changes it and redraws.
   */
  public int type = 0;
  public ThemeHelper.ThemeStyle theme;
  /**
   * Stroke caps for the illustration strokes, parallel to iconStrokes together with strokeJoins,
   * strokeWidths and the icon stroke color arrays; each needs an entry for every icon stroke path.
   */
  public final Paint.Cap[] strokeCaps = new Paint.Cap[]{Paint.Cap.BUTT, Paint.Cap.SQUARE, Paint.Cap.ROUND,
      Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.ROUND,
      Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND,
      Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND,
      Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND,
      Paint.Cap.ROUND, Paint.Cap.BUTT, Paint.Cap.SQUARE, Paint.Cap.ROUND, Paint.Cap.ROUND, Paint.Cap.BUTT,
      Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.ROUND, Paint.Cap.ROUND, Paint.Cap.BUTT,
      Paint.Cap.ROUND, Paint.Cap.SQUARE, Paint.Cap.BUTT, Paint.Cap.ROUND, Paint.Cap.ROUND};
  public final Paint.Join[] strokeJoins = new Paint.Join[]{Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.ROUND,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.ROUND, Paint.Join.MITER,
      Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.ROUND, Paint.Join.ROUND, Paint.Join.MITER,
      Paint.Join.ROUND, Paint.Join.MITER, Paint.Join.MITER, Paint.Join.ROUND, Paint.Join.ROUND};
  /**
   * Fill colors for iconFills on the white theme, one per fill path; iconFillColorsAlt holds the
   * colors for other themes in the same order.
   */
  public final int[] iconFillColors = new int[]{
      -1315603, -1315603, -1315603, -9933707, -9933707, -1315603, -9933707, -9933707, -1315603,
      -9933707, -9933707, -1315603, -9933707, -1315603, -1315603, -9933707, -1315603, -1315603, -1315603,
      -9933707, -9933707, -3204260, -1, -3204260, -1, -1273802, -1, -1273802, -1, -8864944, -4012856, -1273802,
      -1, -3204260, -1};
  public final int[] iconFillColorsAlt = new int[]{
      -14469309, -14469309, -14469309, -8023914, -8023914, -14469309, -8023914, -8023914,
      -14469309, -8023914, -8023914, -14469309, -8023914, -14469309, -14469309, -8023914, -14469309, -14469309,
      -14469309, -8023914, -8023914, -3204260, -1, -3204260, -1, -1273802, -1, -1273802, -1, -8864944, -11576737,
      -1273802, -1, -3204260, -1};
  public final int[] iconStrokeColors = new int[]{
      -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707,
      -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707,
      -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707,
      -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707, -9933707};
  public final int[] iconStrokeColorsAlt = new int[]{
      -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914,
      -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914,
      -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914,
      -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914, -8023914};
  /**
   * Illustration stroke widths in design units, multiplied by scale when drawn.
   */
  public final float[] strokeWidths = new float[]{2.0f, 2.0f, 2.0f, 2.0f, 0.8611111f, 0.6944444f, 0.8045977f,
      0.9166667f, 0.9166667f, 0.8045977f, 0.9166667f, 0.6944444f, 0.6944444f, 0.8045977f, 0.9166667f, 0.9166667f,
      0.9166667f, 0.6944444f, 0.6944444f, 0.8045977f, 0.9166667f, 0.9166667f, 0.9166667f, 0.6944444f, 0.6944444f,
      0.8045977f, 0.9166667f, 0.9166667f, 0.9166667f, 1.1111112f, 1.1111112f, 1.1111112f, 1.1111112f, 1.55f, 1.25f,
      1.4482758f, 1.65f, 1.65f, 1.4482758f, 1.65f, 1.25f, 1.25f, 1.4482758f, 1.65f, 1.65f};
  /**
   * Chinese station names, with some names split into several display lines; lines are drawn
   * separately at nameLabelPositions and joined when names are searched or reported.
   */
  public static final String[][][] stationNames = new String[][][]{
      {{"小港 (小港醫院)"}, {"高雄國際機場"}, {"草衙", "(高雄捷運公司)"}, {"前鎮高中"}, {"凱旋"}, {"獅甲", "(勞工公園)"}, {"三多商圈"}, {"中央公園"},
          {"高雄車站"}, {"後驛 (高醫大)"}, {"凹子底"}, {"巨蛋 (三民家商)"}, {"生態園區"}, {"左營 (高鐵)"}, {"世運 (國家體育園區)"},
          {"油廠國小"}, {"楠梓加工區"}, {"後勁"}, {"都會公園"}, {"青埔"}, {"橋頭糖廠"}, {"橋頭火車站"}, {"南岡山"}},
      {{"西子灣"}, {"鹽埕埔"}, {"市議會 (舊址)"}, {"信義國小"}, {"文化中心"}, {"五塊厝"}, {"技擊館"}, {"衛武營"}, {"鳳山西站", "(高雄市議會)"},
          {"鳳山"}, {"大東"}, {"鳳山國中"}, {"大寮 (前庄)"}},
      {{"美麗島"}}};
  /**
   * English station names split into display lines; when joined, a space follows each line unless
   * it ends with "/".
   */
  public static final String[][][] stationNamesEn = new String[][][]{
      {{"Siaogang (Hsiaokang Hosp.)"}, {"Kaohsiung", "International Airport"}, {"Caoya (KRTC)"}, {"Cianjhen Senior", "High School"}, {"Kaisyuan"},
          {"Shihjia", "(Labor Park)"}, {"Sanduo", "Shopping District"}, {"Central Park"}, {"Kaohsiung", "Main Station"}, {"Houyi (KMU)"},
          {"Aozihdi"}, {"Kaohsiung Arena", "(Sanmin Household & Commercial High School)"}, {"Ecological District"},
          {"Zuoying (THSR)"}, {"World Games", "(National Sports Complex)"}, {"Oil Refinery Elementary School"},
          {"Nanzih Export Processing Zone"}, {"Houjing"}, {"Metropolitan Park"}, {"Cingpu"}, {"Ciaotou Sugar Refinery"},
          {"Ciaotou Station"}, {"Gangshan South"}},
      {{"Sizihwan"}, {"Yanchengpu"}, {"City Council", "(Former Site)"}, {"Sinyi", "Elementary", "School"}, {"Cultural Center"},
          {"Wukuaicuo"}, {"Martial", "Arts Stadium"}, {"Weiwuying"}, {"Fongshan", "West", "(Kaohsiung", "City Council)"}, {"Fongshan"},
          {"Dadong"}, {"Fongshan", "Junior High", "School"}, {"Daliao", "(Cianjhuang)"}},
      {{"Formosa Boulevard"}}
  };
  /**
   * Latitude and longitude of each station, in the same shape as stationPoints; findNearestStation
   * scans this table.
   */
  public static final float[][][] stationCoords = new float[][][]{
      {{22.564821f, 120.35384f}, {22.570198f, 120.342125f}, {22.580362f, 120.328445f}, {22.588356f, 120.31955f},
          {22.596855f, 120.31514f}, {22.60587f, 120.30819f}, {22.614012f, 120.3045f}, {22.624628f, 120.30115f},
          {22.639769f, 120.302666f}, {22.648314f, 120.30336f}, {22.657125f, 120.3031f}, {22.666136f, 120.30331f},
          {22.676739f, 120.30662f}, {22.688072f, 120.30922f}, {22.701622f, 120.30253f}, {22.708479f, 120.30232f},
          {22.718672f, 120.30714f}, {22.7223f, 120.31624f}, {22.729403f, 120.32098f}, {22.744398f, 120.31768f},
          {22.753399f, 120.31447f}, {22.760452f, 120.310936f}, {22.780544f, 120.30177f}},
      {{22.621544f, 120.27454f}, {22.623537f, 120.28373f}, {22.629002f, 120.29488f}, {22.630745f, 120.31162f},
          {22.630293f, 120.3176f}, {22.629332f, 120.328384f}, {22.62729f, 120.334526f}, {22.625162f, 120.34095f},
          {22.625332f, 120.34827f}, {22.625994f, 120.35526f}, {22.625196f, 120.36338f}, {22.624914f, 120.372475f},
          {22.622423f, 120.38977f}},
      {{22.631388f, 120.301956f}}};
  /**
   * Baseline start points for each Chinese name line; each innermost list must match the number of
   * lines in stationNames at the same position, because onDraw indexes both with k.
   */
  public final float[][][][] nameLabelPositions = new float[][][][]{
      {{{970.34f, 1738f}}, {{807f, 1738f}}, {{677.32f, 1709f}, {589f, 1733f}}, {{686f, 1628f}}, {{515f, 1548f}},
          {{536f, 1463f}, {536f, 1487f}}, {{471f, 1411.5f}}, {{471f, 1310f}}, {{345f, 1076f}},
          {{310f, 982.5f}}, {{365f, 901f}}, {{289f, 843f}}, {{345f, 777f}}, {{327f, 709f}}, {{250f, 642f}},
          {{345f, 576f}}, {{374f, 524f}}, {{478f, 478f}}, {{440f, 421f}}, {{478f, 361f}}, {{440f, 301f}}, {{420.5f, 238f}},
          {{459f, 171f}}},
      {{{152f, 1298f}}, {{290f, 1357f}}, {{244f, 1259f}}, {{505f, 1166f}}, {{590f, 1230f}}, {{752f, 1166f}},
          {{816f, 1230f}}, {{880f, 1166f}}, {{935.285f, 1230f}, {919f, 1254f}}, {{1015f, 1166f}},
          {{1076f, 1230f}}, {{1118f, 1166f}}, {{1212f, 1230f}}},
      {{{366f, 1196f}}}};
  /**
   * Baseline start points for each English name line, matching stationNamesEn line for line.
   */
  public final float[][][][] nameLabelPositionsEn = new float[][][][]{
      {{{972.35675f, 1735f}}, {{823.14f, 1735f}, {787f, 1755f}}, {{604.5f, 1705f}}, {{689f, 1618f}, {690f, 1638f}},
          {{480.7f, 1544f}}, {{535f, 1462f}, {535f, 1482f}}, {{471f, 1398f}, {471f, 1418f}}, {{471f, 1308f}},
          {{340.3703f, 1064f}, {324f, 1085f}}, {{325f, 981f}}, {{365.5f, 900f}}, {{288f, 833f}, {45f, 853f}}, {{280f, 775f}},
          {{299f, 708f}}, {{318f, 631f}, {213f, 651f}}, {{177f, 574f}}, {{221f, 523f}}, {{457f, 475f}}, {{375f, 420f}},
          {{464f, 359f}}, {{335f, 300f}},
          {{395.5f, 237.5f}}, {{388f, 169f}}},
      {{{153f, 1297f}}, {{272.70557f, 1354f}}, {{264f, 1246f}, {256f, 1266f}}, {{523.9541f, 1126f}, {499f, 1146f}, {515.8836f, 1166f}},
          {{570f, 1228f}}, {{736f, 1166f}},
          {{816.5f, 1228f}, {793.5f, 1248f}}, {{868f, 1166f}}, {{935.9388f, 1228f}, {954.2979f, 1248f}, {930.18036f, 1268f}, {925.5f, 1288f}},
          {{996f, 1166f}}, {{1066f, 1228f}}, {{1116.4225f, 1126f}, {1110f, 1146f}, {1127.936f, 1166f}},
          {{1209f, 1207f}, {1209f, 1229f}}},
      {{{270f, 1195f}}}
  };
  /**
   * English versions of mapLabels, drawn at mapLabelPositionsEn with mapLabelSizesEn; their color
   * still comes from mapLabelColors or mapLabelColorsAlt chosen by theme.
   */
  public final String[][] mapLabelsEn = new String[][]{
      {"C20", "TRA Museum", "of Fine Arts"}, {"C19", "Makadao"}, {"C18", "Gushan"},
      {"C17", "Gushan", "District Office"}, {"C16", "Wenwu Temple"}, {"C15", "Shoushan Park"}, {"C14", "Hamasen"},
      {"C13", "Penglai Pier-2"}, {"C12", "Dayi Pier-2"}, {"C11",
      "Love Pier"}, {"C10 Glory Pier"}, {"C9 Cruise Terminal"}, {"C8 Kaohsiung", "Exhibition Center"},
      {"C7 Software", "Technology Park"}, {"C6 Commerce", "and Trade Park"}, {"C5 Dream Mall"}, {"C4 Kaisyuan", "Jhonghua"},
      {"C3 Cianjhen Star"}, {"C2 Kaisyuan Rueitian"}, {"C1 Lizihnei"}, {"C37 LRT Depot"}, {"C36 Kaisyuan Ersheng"},
      {"C35 Kaisyuan Wuchang"}, {"C34 Wucyuan", "Elementary School"}, {"C33", "Department of Health"}, {"C32", "Kaisyuan", "Park"},
      {"Kaohsiung MRT Map"}, {"Red Line (Gangshan South - Siaogang)"}, {"Airport"}, {"HSR"}, {"TRA"}, {"Harbor"}, {
      "Orange Line (Sizihwan - Daliao)"}, {"LRT (Lizihnei- Hamasen)"}, {
      "LRT (Under construction)"}, {"Data source: Kaohsiung Rapid Transit Co."}};
  public final float[][][] mapLabelPositionsEn = new float[][][]{
      {{105.595314f, 933f}, {39.5f, 947f}, {54f, 961f}}, {{105.595314f, 998f}, {71f, 1014f}},
      {{105.595314f, 1054f}, {81.5f, 1070f}}, {{105.595314f, 1113f}, {80.5f, 1127f}, {41f, 1141f}},
      {{105.595314f, 1174f}, {29f, 1190f}}, {{105.595314f, 1226f}, {29.5f, 1242f}}, {{156f, 1351f}, {156f, 1367f}},
      {{106.32656f, 1415f}, {37f, 1431f}}, {{108.88594f, 1473f}, {62f, 1489f}}, {{198.26094f, 1446f}, {180.5f, 1462f}},
      {{293f, 1480f}}, {{179f, 1521f}}, {{250f, 1554f}, {231f, 1570f}}, {{301f, 1596f}, {271f, 1612f}},
      {{326.58905f, 1637f}, {318f, 1653f}}, {{427.5f, 1691f}}, {{549f, 1622f}, {549f, 1638f}}, {{610f, 1562f}},
      {{652f, 1520f}}, {{689f, 1483f}}, {{724f, 1442.1f}}, {{724f, 1395.3f}}, {{724f, 1350.5f}}, {{724f, 1306f}, {724f, 1320f}},
      {{724f, 1263f}, {724f, 1279f}}, {{724f, 1214f}, {724f, 1228f}, {724f, 1242f}}, {{638f, 159.5f}}, {{685.5f, 287f}},
      {{1135.5f, 287f}}, {{1135.5f, 343f}}, {{1135.5f, 399f}}, {{1135.5f, 455f}}, {{685.5f, 342f}}, {{685.5f, 398f}},
      {{685.5f, 451f}}, {{960f, 204.5f}}};
  public final int[] mapLabelSizesEn = new int[]{16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16,
      16, 16, 16, 16, 16,
      16, 16, 16, 16, 16, 16, 74, 22, 22, 22, 22, 22, 22, 22, 22, 20};
  /**
   * Label colors used for non-white themes, with the same sentinel replacement as mapLabelColors.
   */
  public final int[] mapLabelColorsAlt = new int[]{
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363,
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363,
      -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -9407363, -16775143, -16775143, -16775143,
      -16775143, -16775143, -16775143, -16775143, -16775143, -16775143, -6710109};

  public KaohsiungMetroView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The view has no size yet at this point, so onSizeChanged runs setupLayout again once real
    // dimensions are known; this first call mainly sets the theme, creates the DragHelper and
    // picks the typeface.
    setupLayout(context);
  }

  /**
   * Per-frame step of the zoom-to-station animation: blends the starting matrix values (index 0
   * scale, 2 x translation, 5 y translation) toward the target scale and a translation that puts
   * the point at width, height in the view centre. Targets are clamped so content does not pull
   * away from the edges. For example, with a 1000 px wide view, scale 3 and a point at x 700:
   * -2100 + 500 = -1600, inside [-2000, 0], so x moves from 0 to -800 at fraction 0.5.
   */
  private void animateMatrix(float[] values, float scale, float width, float height, ValueAnimator animator) {
    // A drag that started after this animation began cancels it, though this final frame is still
    // applied.
    if (dragging) {
      animator.cancel();
    }
    float v = (Float) animator.getAnimatedValue();
    float s = values[0] + (scale - values[0]) * v;
    float x = values[2] + (Math.max(Math.min(-width * scale + getWidth() / 2.0f, 0), -getWidth() * (scale - 1)) - values[2]) * v;
    // The y target also subtracts 48 dp so the selected point settles somewhat above the vertical
    // centre.
    float y = values[5] + (Math
        .max(Math.min(-height * scale + getHeight() / 2.0f - AppUtils.dpToPx(48, getContext()), 0), -getHeight() * (scale - 1)) - values[5]) * v;

    // Row-major 3x3 matrix holding only a uniform scale and a translation.
    attacher.setMatrixValues(new float[]{s, 0, x, 0, s, y, 0, 0, 1});
  }

  /**
   * Pulse animator listener: stores the eased progress, builds the ring's bounds for culling and
   * requests redraws only while a visible ring is mid-pulse, which avoids redrawing every frame
   * when the station is off screen.
   */
  private void updatePulse(ValueAnimator animator) {
    // With no selection there is nothing to pulse, so the animator stops and one last redraw
    // removes any ring.
    if (selectedIndex[0] == -1 || selectedIndex[1] == -1) {
      animator.cancel();
      pulsing = false;
      invalidate();
      return;
    }

    pulseProgress = (Float) animator.getAnimatedValue();

    float expandPadding = 16 * scale;
    float boundSize = 11 + 44 * pulseProgress;
    float[] point = stationPoints[selectedIndex[0]][selectedIndex[1]];
    scratchRect
        .set(point[0] * scale + offsetX - expandPadding, point[1] * scale + offsetY - expandPadding,
            point[0] * scale + offsetX + expandPadding, point[1] * scale + offsetY + expandPadding);
    displayMatrix.mapRect(scratchRect);
    // The ring radius runs from 11 design units at progress 0 to 55 at progress 1 and is scaled by
    // both layout and zoom; at progress 0.5 it is 33 * scale * matrixScale.
    boundSize = boundSize * scale * matrixScale;
    scratchRect
        .set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
            point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);

    // Progress exactly 0 or 1 draws no ring, so only the open interval triggers redraws; the else
    // branch invalidates once to clear a ring that just left view or finished.
    if (isInView() && 0 < pulseProgress && pulseProgress < 1) {
      pulsing = true;
      invalidate();
    } else if (pulsing) {
      pulsing = false;
      invalidate();
    }
  }

  /**
   * Scans every station coordinate and returns the closest {group, index} within 1000 units of
   * GeoUtils.distanceBetween, or {-1, -1} if none is that near. Because the comparison is strict,
   * the first station at an equal distance wins.
   */
  public static int[] findNearestStation(double latitude, double longitude) {
    float[][][] coords = KaohsiungMetroView.stationCoords;
    LatLng position = new LatLng(latitude, longitude);
    double minDistance = Double.MAX_VALUE;
    int[] result = new int[]{-1, -1};
    for (int i = 0; i < coords.length; i++) {
      for (int j = 0; j < coords[i].length; j++) {
        double distance = GeoUtils.distanceBetween(position, new LatLng(coords[i][j][0], coords[i][j][1]));
        if (1000 >= distance && distance < minDistance) {
          minDistance = distance;
          result = new int[]{i, j};
        }
      }
    }

    return result;
  }

  /**
   * Builds a new id table on every call, so callers may change the result freely. Each id holds a
   * newline between its letter and number for two-line display, and callers strip it before
   * matching; the shared station has two ids.
   */
  private static String[][][] getIds() {
    return new String[][][]{
        {{"R\n3"}, {"R\n4"}, {"R\n4A"}, {"R\n5"}, {"R\n6"}, {"R\n7"}, {"R\n8"}, {"R\n9"}, {"R\n11"}, {"R\n12"}, {"R\n13"},
            {"R\n14"}, {"R\n15"}, {"R\n16"}, {"R\n17"}, {"R\n18"}, {"R\n19"}, {"R\n20"}, {"R\n21"}, {"R\n22"},
            {"R\n22A"}, {"R\n23"}, {"R\n24"}},
        {{"O\n1"}, {"O\n2"}, {"O\n4"}, {"O\n6"}, {"O\n7"}, {"O\n8"}, {"O\n9"}, {"O\n10"}, {"O\n11"}, {"O\n12"},
            {"O\n13"}, {"O\n14"}, {"O\nT1"}},
        {{"R\n10", "O\n5"}}
    };
  }

  /**
   * Returns one color per line serving the station, so the shared station in group 2 returns two;
   * indexes outside the table throw ArrayIndexOutOfBoundsException because nothing here catches
   * them.
   */
  public static int[] getLineColor(int x, int y) {
    return new int[][][]{
        {{-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260},
            {-3204260},
            {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260},
            {-3204260},
            {-3204260}, {-3204260}, {-3204260}, {-3204260}, {-3204260}},
        {{-1273802}, {-1273802}, {-1273802}, {-1273802}, {-1273802}, {-1273802}, {-1273802}, {-1273802},
            {-1273802},
            {-1273802}, {-1273802}, {-1273802}, {-1273802}},
        {{-3204260, -1273802}}
    }[x][y];
  }

  /**
   * Returns the stored [latitude, longitude] pair itself, or null when either index is out of
   * range, including -1.
   */
  public static float[] getStationCoordinate(int x, int y) {
    try {
      return stationCoords[x][y];
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns {Chinese name, English name}, or null for out-of-range indexes. Chinese lines are
   * joined with no separator, while English lines get a trailing space each unless ending in "/",
   * so {"Kaohsiung", "Main Station"} becomes "Kaohsiung Main Station " with a trailing space.
   */
  public static String[] getStationNames(int x, int y) {
    try {
      String name = "";
      for (String s : stationNames[x][y]) {
        name += s;
      }
      String nameEn = "";
      for (String s : stationNamesEn[x][y]) {
        nameEn += s + (s.endsWith("/") ? "" : " ");
      }
      return new String[]{name, nameEn};
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Static accessors used by the anonymous listener in startPulseAnimation to read and change the
   * pulse state of its enclosing view.
   */
  public static boolean isPulsing(KaohsiungMetroView view) {
    return view.pulsing;
  }

  public static boolean setPulsing(KaohsiungMetroView view, boolean value) {
    // Returns the value just assigned.
    return view.pulsing = value;
  }

  public static ValueAnimator getPulseAnimator(KaohsiungMetroView view) {
    return view.pulseAnimator;
  }

  /**
   * Runs 100 ms after a finger release: a zoom just above 1, up to 1.15, snaps back to 1 with
   * animation, but only if no matrix update arrived since the release. For example, 1.1 snaps back
   * while 1.2 is kept.
   */
  private void snapZoom() {
    if (1 < attacher.getScale() && attacher.getScale() <= 1.15f && !matrixChanged) {
      attacher.setScale(1, true);
    }
  }

  /**
   * Marks a drag so any running zoom animation stops on its next frame, and notifies the drag
   * listener only while zoomed in beyond scale 1.
   */
  private void onDragStart(float x, float y) {
    dragging = true;
    if (dragListener != null && matrixScale > 1) {
      dragListener.onDrag();
    }
  }

  /**
   * Hit test for taps: each station gets a 48 * scale design-unit square that is mapped through
   * displayMatrix, and the tap counts for the station whose mapped centre is nearest, as long as
   * it lies within 1.5 times the mapped square's width. At scale 1 and zoom 2 the square is 96 px
   * wide, so taps up to 144 px from a centre are accepted.
   */
  private void handleTap(View v, float x, float y) {
    float boundSize = 24 * scale;
    int resultX = -1, resultY = -1;
    double minDistance = Double.MAX_VALUE;

    for (int i = 0; i < stationPoints.length; i++) {
      for (int j = 0; j < stationPoints[i].length; j++) {
        float[] point = stationPoints[i][j];
        scratchRect
            .set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
                point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);
        displayMatrix.mapRect(scratchRect);
        double distance = Math.sqrt(Math.pow(scratchRect.centerX() - x, 2) + Math.pow(scratchRect.centerY() - y, 2));
        if (distance < minDistance && distance <= scratchRect.width() * 1.5f) {
          resultX = i;
          resultY = j;
          minDistance = distance;
        }
      }
    }

    // A tap far from every station leaves the current selection unchanged.
    if (resultX != -1) {
      selectStation(resultX, resultY, true, true);
    }
  }

  /**
   * Exact match against Chinese names joined with no separator, so a query must omit the space
   * that searchStations inserts before parenthesised lines; returns {-1, -1} when nothing matches.
   */
  public static int[] findStationByName(String text) {
    for (int i = 0; i < KaohsiungMetroView.stationNames.length; i++) {
      for (int j = 0; j < KaohsiungMetroView.stationNames[i].length; j++) {
        StringBuilder sb = new StringBuilder();
        for (String name : KaohsiungMetroView.stationNames[i][j]) {
          sb.append(name);
        }

        if (sb.toString().equals(text)) {
          return new int[]{i, j};
        }
      }
    }

    return new int[]{-1, -1};
  }

  /**
   * Compares each id with its newline removed, exactly and case-sensitively, so "R10" and "O5"
   * both find the shared station; returns {-1, -1} when nothing matches.
   */
  public static int[] findStationById(String text) {
    String[][][] ids = KaohsiungMetroView.getIds();
    for (int i = 0; i < ids.length; i++) {
      for (int j = 0; j < ids[i].length; j++) {
        for (String id : ids[i][j]) {
          String filtered = id.replace("\n", "");

          if (filtered.equals(text)) {
            return new int[]{i, j};
          }
        }
      }
    }

    return new int[]{-1, -1};
  }

  /**
   * Returns ids with their embedded newline still in place.
   */
  public static String[] getStationIds(int x, int y) {
    return KaohsiungMetroView.getIds()[x][y];
  }

  /**
   * Target posted to the main looper by selectStationWhenReady.
   */
  private void selectStationOnMain(int x, int y, boolean animate, boolean vibrate) {
    selectStation(x, y, animate, vibrate);
  }

  /**
   * Runs on a background thread started by selectStation: polls every 100 ms until setImageMatrix
   * has supplied a matrix, then hands the selection to the main thread, where view and animator
   * work happens.
   */
  private void selectStationWhenReady(final int x, final int y, final boolean animate, final boolean vibrate) {
    while (displayMatrix == null) {
      try {
        Thread.sleep(100);
      } catch (Exception ignored) {
      }
    }

    new Handler(Looper.getMainLooper()).post(() -> selectStationOnMain(x, y, animate, vibrate));
  }

  /**
   * Collects stations whose text contains the query in three passes: Chinese name, English name,
   * then station id. A station found by an earlier pass is skipped later, so each appears once,
   * ordered by the pass that first matched it. An empty query matches every station, because every
   * string contains "".
   */
  public List<MetroPredictionModel> searchStations(String text) {
    List<MetroPredictionModel> result = new ArrayList<>();
    List<String> added = new ArrayList<>();

    String[][][] ids = KaohsiungMetroView.getIds();
    for (int i = 0; i < KaohsiungMetroView.stationNames.length; i++) {
      for (int j = 0; j < KaohsiungMetroView.stationNames[i].length; j++) {
        StringBuilder sb = new StringBuilder();
        // Parenthesised lines get a leading space here so the Chinese name reads as name plus
        // bracket; selectStation builds names the same way.
        for (String name : KaohsiungMetroView.stationNames[i][j]) {
          // Add space for name start with '('
          if (name.startsWith("(")) {
            sb.append(" ");
          }

          sb.append(name);
        }

        // Integer i * 10000 is concatenated with the string j, giving distinct keys such as
        // "100003" for {1, 3} and "012" for {0, 12}.
        String unique = i * 10000 + Integer.toString(j);
        // The query is tried with each of two character variants swapped to the other, so a query
        // using either form matches names stored with the other form.
        if ((sb.toString().contains(text.replace("台", "臺")) || sb.toString().contains(text.replace("臺", "台")))
            && !added.contains(unique)) {
          added.add(unique);
          MetroPredictionModel model = new MetroPredictionModel();

          model.setName(sb.toString());

          sb = new StringBuilder();
          for (String name : KaohsiungMetroView.stationNamesEn[i][j]) {
            sb.append(name);
            // Add space for name ends
            if (!name.endsWith("/")) {
              sb.append(" ");
            }
          }

          model.setNameEn(sb.toString());

          // Every model gets its station ids, newlines included, and a position list of [group,
          // index] that callers can pass to selectStation.
          String[] station = Arrays.copyOf(ids[i][j], ids[i][j].length);
          model.getIds().clear();
          model.getIds().addAll(Arrays.asList(station));
          model.getPosition().clear();
          model.getPosition().add(i);
          model.getPosition().add(j);

          result.add(model);
        }
      }
    }

    // Second pass: case-insensitive match against the joined English name, with a trailing space
    // after each line not ending in "/".
    for (int i = 0; i < KaohsiungMetroView.stationNamesEn.length; i++) {
      for (int j = 0; j < KaohsiungMetroView.stationNamesEn[i].length; j++) {
        StringBuilder sb = new StringBuilder();
        for (String name : KaohsiungMetroView.stationNamesEn[i][j]) {
          sb.append(name);
          // Add space for name ends
          if (!name.endsWith("/")) {
            sb.append(" ");
          }
        }

        String unique = i * 10000 + Integer.toString(j);
        if (sb.toString().toLowerCase().contains(text.toLowerCase()) && !added.contains(unique)) {
          added.add(unique);
          MetroPredictionModel model = new MetroPredictionModel();

          model.setNameEn(sb.toString());

          sb = new StringBuilder();
          for (String name : KaohsiungMetroView.stationNames[i][j]) {
            // Add space for name start with '('
            if (name.startsWith("(")) {
              sb.append(" ");
            }
            sb.append(name);
          }

          model.setName(sb.toString());

          String[] station = Arrays.copyOf(ids[i][j], ids[i][j].length);
          model.getIds().clear();
          model.getIds().addAll(Arrays.asList(station));
          model.getPosition().clear();
          model.getPosition().add(i);
          model.getPosition().add(j);

          result.add(model);
        }
      }
    }

    // Third pass: case-insensitive match against ids with the newline removed, so "r10" finds the
    // shared station.
    for (int i = 0; i < ids.length; i++) {
      for (int j = 0; j < ids[i].length; j++) {
        String unique = i * 10000 + Integer.toString(j);
        for (int k = 0; k < ids[i][j].length; k++) {
          if (ids[i][j][k].replace("\n", "").toLowerCase().contains(text.toLowerCase())) {
            if (!added.contains(unique)) {
              added.add(unique);
              MetroPredictionModel model = new MetroPredictionModel();

              StringBuilder sb = new StringBuilder();
              for (String name : KaohsiungMetroView.stationNames[i][j]) {
                // Add space for name start with '('
                if (name.startsWith("(")) {
                  sb.append(" ");
                }
                sb.append(name);
              }

              model.setName(sb.toString());

              sb = new StringBuilder();
              for (String name : KaohsiungMetroView.stationNamesEn[i][j]) {
                sb.append(name);
                // Add space for name ends
                if (!name.endsWith("/")) {
                  sb.append(" ");
                }
              }

              model.setNameEn(sb.toString());

              String[] station = Arrays.copyOf(ids[i][j], ids[i][j].length);
              model.getIds().clear();
              model.getIds().addAll(Arrays.asList(station));
              model.getPosition().clear();
              model.getPosition().add(i);
              model.getPosition().add(j);

              result.add(model);
            }

            // Stops checking a station's other ids after the first match, which is also why the
            // shared station is never added twice.
            break;
          }
        }
      }
    }

    return result;
  }

  /**
   * Selects a station and zooms to it. {-1, -1} in either slot clears the selection. Without a
   * matrix yet, the call is deferred to a background thread. Otherwise the view zooms to scale 3
   * around the station, animated over 400 ms or applied at once, then it stores the selection,
   * loads fare data, restarts the pulse and reports both names to the selection listener.
   */
  public void selectStation(final int x, int y, final boolean animate, final boolean vibrate) {
    if (x == -1 || y == -1) {
      selectedIndex = new int[]{-1, -1};
      invalidate();
      return;
    }

    // DragHelper has not delivered a transform yet, so selection waits for it on a separate
    // thread.
    if (displayMatrix == null) {
      new Thread(() -> selectStationWhenReady(x, y, animate, vibrate)).start();
      return;
    }

    float[] values = new float[9];
    displayMatrix.getValues(values);

    // centerX and centerY are in pre-zoom view coordinates, the same space the matrix translation
    // is computed in.
    float targetScale = 3;
    float[] point = stationPoints[x][y];
    float centerX = point[0] * scale + offsetX;
    float centerY = point[1] * scale + offsetY;
    if (animate) {
      // Cleared so a drag that ended earlier does not make animateMatrix cancel this animation on
      // its first frame.
      dragging = false;
      ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
      animator.setInterpolator(new AccelerateDecelerateInterpolator());
      animator.setDuration(400);
      animator.addUpdateListener(v -> animateMatrix(values, targetScale, centerX, centerY, v));
      animator.start();
    } else {
      // Same clamping as animateMatrix with the scale fixed at 3, so the lower limit is -2 *
      // width. For a 1080 px wide view and centerX 800: -2400 + 540 = -1860, inside [-2160, 0].
      float x2 = Math.max(Math.min(-centerX * 3 + getWidth() / 2.0f, 0), -getWidth() * 2);
      float y2 = Math.max(Math.min(-centerY * 3 + getHeight() / 2.0f - AppUtils.dpToPx(48, getContext()), 0), -getHeight() * 2);

      attacher.setMatrixValues(new float[]{3, 0, x2, 0, 3, y2, 0, 0, 1});
    }

    if (vibrate) {
      performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    // Set before startPulseAnimation because updatePulse cancels the animator when the selection
    // is -1.
    selectedIndex = new int[]{x, y};
    loadFareTimes(x, y);
    invalidate();
    startPulseAnimation();

    // Names are built with a space before parenthesised Chinese lines and a trailing space after
    // English lines, matching searchStations results.
    StringBuilder sb = new StringBuilder();
    for (String name : stationNames[x][y]) {
      // Add space for name start with '('
      if (name.startsWith("(")) {
        sb.append(" ");
      }
      sb.append(name);
    }
    String name = sb.toString();

    sb = new StringBuilder();
    for (String name2 : stationNamesEn[x][y]) {
      sb.append(name2);
      // Add space for name ends
      if (!name2.endsWith("/")) {
        sb.append(" ");
      }
    }
    String nameEn = sb.toString();

    if (selectionListener != null) {
      selectionListener.onMetroSelected(x, y, name, nameEn);
    }
  }

  /**
   * Reads the whole fare asset on each call, takes the entry at [x][y] and copies it into a new
   * int[group][station][type] table. Any JSONException, such as an index outside the file's
   * arrays, leaves fareTimes empty, which makes onDraw skip the fare numbers.
   */
  public final void loadFareTimes(int x, int y) {
    try {
      JSONArray jsonArray =
          new JSONArray(AssetUtils.readAsset(getContext(), "metro_kaohsiung_fare_time.json"))
              .getJSONArray(x).getJSONArray(y);

      fareTimes = new int[jsonArray.length()][][];
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONArray jsonArray2 = jsonArray.getJSONArray(i);
        fareTimes[i] = new int[jsonArray2.length()][];
        for (int j = 0; j < jsonArray2.length(); j++) {
          JSONArray jsonArray3 = jsonArray2.getJSONArray(j);
          fareTimes[i][j] = new int[jsonArray3.length()];
          for (int k = 0; k < jsonArray3.length(); k++) {
            fareTimes[i][j][k] = jsonArray3.getInt(k);
          }
        }
      }

      invalidate();
    } catch (JSONException e) {
      fareTimes = new int[0][][];
    }
  }

  /**
   * Reloads the theme so the next draw picks up changed colors.
   */
  public void refreshTheme() {
    theme = ThemeHelper.getThemeStyle(getContext());

    invalidate();
  }

  /**
   * Restarts the pulse: any previous animator is cancelled first, then a new one loops from 0 to 1
   * every 1000 ms without end. Its end callback fires only when cancelled; it sets a 500 ms start
   * delay on whatever animator the field holds at that moment, and clears pulsing and redraws so
   * no stale ring stays on screen.
   */
  public final void startPulseAnimation() {
    if (pulseAnimator != null) {
      pulseAnimator.cancel();
    }

    // Reset so a frame drawn before the first update shows no ring.
    pulseProgress = 0;
    pulseAnimator = ValueAnimator.ofFloat(0, 1);
    pulseAnimator.setDuration(1000);
    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pulseAnimator.setRepeatMode(ValueAnimator.RESTART);
    // Ease-out cubic, 1 - (1 - t)^3: the ring grows quickly and then slows; t 0.5 gives 0.875.
    pulseAnimator.setInterpolator(v -> (float) (1 - Math.pow(1 - v, 3)));
    pulseAnimator.addUpdateListener(KaohsiungMetroView.this::updatePulse);
    pulseAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        getPulseAnimator(KaohsiungMetroView.this).setStartDelay(500);

        if (KaohsiungMetroView.isPulsing(KaohsiungMetroView.this)) {
          KaohsiungMetroView.setPulsing(KaohsiungMetroView.this, false);
          invalidate();
        }
      }
    });
    pulseAnimator.start();
  }

  /**
   * Scale and offsets depend on the view size, so a size change records the new bounds used for
   * culling and rebuilds every path.
   */
  @Override
  public void onSizeChanged(int width, int height, int oldW, int oldH) {
    super.onSizeChanged(width, height, oldW, oldH);

    viewWidth = width;
    viewHeight = height;
    viewBounds.set(0, 0, viewWidth, viewHeight);

    setupLayout(getContext());
  }

  /**
   * Reports whether scratchRect, already mapped to screen space by the caller, overlaps the view
   * once it is widened by a margin of 20 * scale * matrixScale; with scale 0.8 and zoom 2 that
   * margin is 32 px. It reads scratchRect as left by the last caller.
   */
  public final boolean isInView() {
    float boundCheck = 20 * scale * matrixScale;
    return viewBounds.left < scratchRect.right + boundCheck
        && scratchRect.left - boundCheck < viewBounds.right
        && viewBounds.top < scratchRect.bottom + boundCheck
        && scratchRect.top - boundCheck < viewBounds.bottom;
  }

  /**
   * On finger release or cancel, the change flag is cleared and snapZoom is scheduled 100 ms
   * later. A matrix update that arrives in between sets the flag again and stops the snap. The
   * event is always passed on unchanged.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP
        || event.getAction() == MotionEvent.ACTION_CANCEL) {
      matrixChanged = false;

      postDelayed(this::snapZoom, 100);
    }

    return super.dispatchTouchEvent(event);
  }

  /**
   * Measures the label, builds its box above the baseline y, maps the box to screen space and
   * draws only when visible. x and y are pre-zoom coordinates because the canvas already carries
   * displayMatrix.
   */
  public final void drawLabel(Canvas canvas, String label, float x, float y) {
    paint.getTextBounds(label, 0, label.length(), textBounds);

    scratchRect.set(x, y - textBounds.height(), x + textBounds.width(), y);
    displayMatrix.mapRect(scratchRect);
    if (isInView()) {
      canvas.drawText(label, x, y, paint);
    }
  }

  /**
   * Draws layers in back-to-front order: illustration fills and strokes, line outlines, inner
   * lines, dots, station circles, map labels, station names, the credit line, the pulse with the
   * selected dot, and fare numbers. Each item is culled first through scratchRect and isInView.
   * displayMatrix and theme must both be set before the first draw.
   */
  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    canvas.save();
    // Replaces the canvas transform with displayMatrix, so everything until restore is drawn in
    // pre-zoom view coordinates and shows up panned and zoomed.
    canvas.setMatrix(displayMatrix);

    // Draw Illustration
    paint.setStyle(Paint.Style.FILL);
    for (int i = 0; i < iconFills.length; i++) {
      paint.setColor(theme.isWhiteTheme() ? iconFillColors[i] : iconFillColorsAlt[i]);
      // Exact bounds of each path in view coordinates, mapped to screen space for the visibility
      // test.
      iconFills[i].computeBounds(scratchRect, true);
      displayMatrix.mapRect(scratchRect);
      if (isInView()) {
        canvas.drawPath(iconFills[i], paint);
      }
    }

    paint.setStyle(Paint.Style.STROKE);
    for (int i = 0; i < iconStrokes.length; i++) {
      paint.setStrokeWidth(strokeWidths[i] * scale);
      paint.setStrokeCap(strokeCaps[i]);
      paint.setStrokeJoin(strokeJoins[i]);
      paint.setColor(theme.isWhiteTheme() ? iconStrokeColors[i] : iconStrokeColorsAlt[i]);
      iconStrokes[i].computeBounds(scratchRect, true);
      displayMatrix.mapRect(scratchRect);
      if (isInView()) {
        canvas.drawPath(iconStrokes[i], paint);
      }
    }

    // Reset stroke type after draw illustration
    paint.setStrokeCap(Paint.Cap.BUTT);
    paint.setStrokeJoin(Paint.Join.ROUND);

    // Draw Lines
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(10 * scale);
    for (int i = 0; i < lineOutlines.length; i++) {
      paint.setColor(outlineColors[i]);
      lineOutlines[i].computeBounds(scratchRect, true);
      displayMatrix.mapRect(scratchRect);
      if (isInView()) {
        canvas.drawPath(lineOutlines[i], paint);
      }
    }
    paint.setStrokeWidth(5 * scale);
    for (int i = 0; i < lineStrokes.length; i++) {
      paint.setColor(theme.isWhiteTheme() ? innerColors[i] : innerColorsAlt[i]);
      lineStrokes[i].computeBounds(scratchRect, true);
      displayMatrix.mapRect(scratchRect);
      if (isInView()) {
        canvas.drawPath(lineStrokes[i], paint);
      }
    }
    paint.setStyle(Paint.Style.FILL);
    // Dot radius is 8 design units; the same value pads the cull box.
    float pointExpand = 8 * scale;
    for (int i = 0; i < interchangePoints.length; i++) {
      paint.setColor(theme.isWhiteTheme() ? dotColors[i] : dotColorsAlt[i]);
      for (int j = 0; j < interchangePoints[i].length; j++) {
        float[] point = interchangePoints[i][j];
        scratchRect
            .set(point[0] * scale + offsetX - pointExpand, point[1] * scale + offsetY - pointExpand,
                point[0] * scale + offsetX + pointExpand, point[1] * scale + offsetY + pointExpand);
        displayMatrix.mapRect(scratchRect);

        if (isInView()) {
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, pointExpand,
              paint);
        }
      }
    }

    paint.setStrokeWidth(5 * scale);

    // Each station is a filled circle with radius 16 design units, then a 5 * scale ring in its
    // group color drawn on the same radius, so the ring extends 2.5 * scale inside and outside it.
    float pointBoundSize = 16 * scale;

    for (int i = 0; i < stationPoints.length; i++) {
      for (int j = 0; j < stationPoints[i].length; j++) {
        float[] point = stationPoints[i][j];
        scratchRect
            .set(point[0] * scale + offsetX - pointBoundSize, point[1] * scale + offsetY - pointBoundSize,
                point[0] * scale + offsetX + pointBoundSize, point[1] * scale + offsetY + pointBoundSize);
        displayMatrix.mapRect(scratchRect);
        if (isInView()) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(theme.isWhiteTheme() ? theme.getPrimaryDarkAlt() : theme.getPrimaryDark());

          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, pointBoundSize, paint);

          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(theme.isWhiteTheme() ? ringColors[i] : ringColorsAlt[i]);
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, pointBoundSize, paint);
        }
      }
    }

    // Draw Labels
    paint.setStyle(Paint.Style.FILL);

    // Locale picks texts, positions and sizes, while colors depend only on the theme; the locale
    // is checked again inside the loop, so all four tables must keep the same outer length.
    String[][] labels = LocaleUtils.isChinese() ? mapLabels : mapLabelsEn;
    for (int i = 0; i < labels.length; i++) {
      paint.setTextSize((LocaleUtils.isChinese() ? mapLabelSizes[i] : mapLabelSizesEn[i]) * scale);
      int color = theme.isWhiteTheme() ? mapLabelColors[i] : mapLabelColorsAlt[i];
      // The sentinel color marks labels that should follow the theme's window background.
      if (color == -16775143) {
        color = theme.getWindowBackground();
      }
      paint.setColor(color);
      for (int j = 0; j < labels[i].length; j++) {
        float[] coord = (LocaleUtils.isChinese() ? mapLabelPositions : mapLabelPositionsEn)[i][j];
        float x = coord[0] * scale + offsetX;
        float y = coord[1] * scale + offsetY;

        // Draw label
        String label = labels[i][j];
        paint.getTextBounds(label, 0, label.length(), textBounds);

        scratchRect.set(x, y - textBounds.height(), x + textBounds.width(), y);
        displayMatrix.mapRect(scratchRect);
        if (isInView()) {
          canvas.drawText(label, x, y, paint);
        }
      }
    }

    // Station names use a fixed size of 20 design units in Chinese and 18 otherwise, and the
    // window background color.
    paint.setLetterSpacing(0);
    paint.setTextSize((LocaleUtils.isChinese() ? 20 : 18) * scale);
    paint.setColor(theme.getWindowBackground());

    String[][][] names = LocaleUtils.isChinese() ? stationNames : stationNamesEn;
    for (int i = 0; i < names.length; i++) {
      for (int j = 0; j < names[i].length; j++) {
        for (int k = 0; k < names[i][j].length; k++) {
          float[] coord = (LocaleUtils.isChinese() ? nameLabelPositions : nameLabelPositionsEn)[i][j][k];
          String name = names[i][j][k];
          drawLabel(canvas, name, coord[0] * scale + offsetX, coord[1] * scale + offsetY);
        }
      }
    }

    // Draw copyright
    paint.setTextSize(20 * scale);
    paint.setColor(-6710109);
    drawLabel(canvas, "Illustration by Example Design Studio", 1066.5f * scale + offsetX, 1770 * scale + offsetY);

    // Draw pulse animation
    if (selectedIndex.length == 2 && selectedIndex[0] > -1 && selectedIndex[1] > -1) {
      float[] point = stationPoints[selectedIndex[0]][selectedIndex[1]];
      float padding = 16 * scale;
      scratchRect
          .set(point[0] * scale + offsetX - padding, point[1] * scale + offsetY - padding,
              point[0] * scale + offsetX + padding, point[1] * scale + offsetY + padding);
      displayMatrix.mapRect(scratchRect);
      // The same radius formula as updatePulse, 11 + 44 * pulseProgress, scaled for the cull test.
      float boundSize = (11 + 44 * pulseProgress) * scale * matrixScale;
      scratchRect
          .set(point[0] * scale + offsetX - boundSize, point[1] * scale + offsetY - boundSize,
              point[0] * scale + offsetX + boundSize, point[1] * scale + offsetY + boundSize);

      if (isInView()) {
        // While mid-pulse, an expanding disc fades from alpha 102 and a ring from alpha 255 as
        // progress rises. At progress 0.5 the radius is 33 * scale, the disc alpha 51, the ring
        // alpha 128 and the stroke 0.92 * scale.
        if (0 < pulseProgress && pulseProgress < 1) {
          paint.setStyle(Paint.Style.FILL);
          paint.setColor(AppUtils.withAlpha(theme.getGradientColor0(), Math.round(102 * (1 - pulseProgress))));

          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY,
              (11 + 44 * pulseProgress) * scale,
              paint);

          paint.setStyle(Paint.Style.STROKE);
          paint.setColor(
              AppUtils.withAlpha(theme.getGradientColor0(), Math.round(255 * (1 - pulseProgress))));
          float strokeWidth = scale * 1.8333334f * pulseProgress;
          paint.setStrokeWidth(strokeWidth);

          // The stroke circle's radius is reduced by half the stroke width so its outer edge stays
          // on the disc edge.
          canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY,
              (11 + 44 * pulseProgress) * scale - strokeWidth / 2.0f,
              paint);
        }

        // A solid dot of radius 11 design units marks the selection at every pulse phase.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(theme.getGradientColor0());

        canvas.drawCircle(point[0] * scale + offsetX, point[1] * scale + offsetY, 11 * scale,
            paint);
      }

      // Draws the fare number for every other station in the chosen type column, centred on the
      // station point; the shape check guards against an empty or mismatched fare table.
      if (fareTimes.length == stationPoints.length) {
        paint.setTextSize(14 * scale);

        paint.setColor(theme.getWindowBackground());

        for (int i = 0; i < stationPoints.length; i++) {
          for (int j = 0; j < stationPoints[i].length; j++) {
            if (i == selectedIndex[0] && j == selectedIndex[1]) {
              continue;
            }

            point = stationPoints[i][j];
            String text = Integer.toString(fareTimes[i][j][type]);
            float textWidth = paint.measureText(text);
            // ascent is negative and descent positive, so the negated sum is the glyph height
            // above the baseline; adding half of it to the centre y places the text vertically
            // centred on the station.
            float textHeight = -(paint.ascent() + paint.descent());

            float startX = point[0] * scale + offsetX - textWidth / 2.0f, startY =
                point[1] * scale + offsetY + textHeight / 2.0f;
            scratchRect
                .set(startX, startY - textHeight, startX + textWidth, startY);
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
   * Prepares everything that depends on context or size. It picks a software layer below API level
   * P and a fixed theme in the layout editor, creates and configures the DragHelper only once, and
   * chooses the typeface by locale. It then computes scale and offsets and rebuilds every path in
   * view coordinates.
   */
  public final void setupLayout(Context context) {
    if (!AppUtils.isApiLevelAtLeast(Build.VERSION_CODES.P)) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    if (isInEditMode()) {
      theme = ThemeHelper.createStyle(context, ThemeHelper.ThemeMode.WHITE, ThemeHelper.ColorTheme.ORIGINAL);
    } else {
      theme = ThemeHelper.getThemeStyle(context);
    }

    // Guarded so repeated layouts after size changes reuse the same helper and its listeners.
    if (attacher == null) {
      attacher = new DragHelper(this);
      attacher.setMediumScale(2.0f);
      attacher.setMaximumScale(5.0f);
      attacher.setAllowParentInterceptOnEdge(false);
      attacher.setZoomable(true);
      attacher.setOnDragListener(KaohsiungMetroView.this::onDragStart);
      attacher.setOnViewTapListener(this::handleTap);
    }

    if (LocaleUtils.isChinese()) {
      paint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
    } else {
      paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    // scale is the smaller of the vertical ratio (view height against 1904 dp) and the horizontal
    // ratio (width less 16 dp against 1323 dp), each multiplied by densityDpi / 160, so the design
    // fits in both directions.
    float ratioY = getHeight() / AppUtils.dpToPx(1904, context);
    float ratioX = (getWidth() - AppUtils.dpToPx(16, context)) / AppUtils.dpToPx(1323, context);
    scale = Math.min(AppUtils.getDisplayMetrics(context).densityDpi / 160.0f * ratioY,
        AppUtils.getDisplayMetrics(context).densityDpi / 160.0f * ratioX);

    Matrix mx = new Matrix();
    mx.setScale(scale, scale);

    // Design width in pixels; half the spare width becomes offsetX so the map is centred
    // horizontally, while offsetY 0 keeps it on the top edge.
    float iconWidth = scale * 1323;
    offsetY = 0;
    offsetX = (viewWidth - iconWidth) / 2.0f;

    // SVG path data in design units. Each string is parsed, scaled by mx, then shifted by the
    // offsets, so the stored paths sit in the same view coordinates as station points computed as
    // point * scale + offset.
    String[] lineOutlineData = new String[]{
        "M543,163l0,311l-95,95l0,839l291,291l255,0",
        "M144,1318l178,0l125.94,-127l710.06,0l63,64",
    };
    lineOutlines = new Path[lineOutlineData.length];
    for (int i = 0; i < lineOutlineData.length; i++) {
      Path path = PathParser.createPathFromPathData(lineOutlineData[i]);
      if (path != null) {
        path.transform(mx);
        path.offset(offsetX, offsetY);
        lineOutlines[i] = path;
      }
    }

    // Inner strokes of the two lines, drawn over lineOutlines in innerColors; each string ends
    // where the other begins.
    String[] lineStrokeData = new String[]{
        "M144,941L144,1457.69C144,1466.53 151.16,1473.69 160,1473.69L281.84,1473.69L281.84,1473.69L466.95,1662.57C473.13,1668.88 483.26,1668.98 489.57,1662.8C489.61,1662.76 489.65,1662.72 489.69,1662.68L676.92,1475.45L709.66,1440.62C712.45,1437.65 714,1433.73 714,1429.66L714,1191.89L714,1191.89",
        "M714,1191.89L714,1010.74C714,1006.43 712.26,1002.3 709.18,999.29L632.66,924.55C629.67,921.63 625.66,920 621.48,920L160,920C151.16,920 144,927.16 144,936L144,941",
    };
    lineStrokes = new Path[lineStrokeData.length];
    for (int i = 0; i < lineStrokeData.length; i++) {
      Path path = PathParser.createPathFromPathData(lineStrokeData[i]);
      if (path != null) {
        path.transform(mx);
        path.offset(offsetX, offsetY);
        lineStrokes[i] = path;
      }
    }

    // Illustration fill shapes, in the same order as iconFillColors and iconFillColorsAlt.
    String[] iconFillData = new String[]{
        "M1103.5,428.5L1115.5,428.5A12,12 0,0 1,1127.5 440.5L1127.5,452.5A12,12 0,0 1,1115.5 464.5L1103.5,464.5A12,12 0,0 1,1091.5 452.5L1091.5,440.5A12,12 0,0 1,1103.5 428.5z",
        "M475.67,693L482.33,693A6.67,6.67 0,0 1,489 699.67L489,706.33A6.67,6.67 0,0 1,482.33 713L475.67,713A6.67,6.67 0,0 1,469 706.33L469,699.67A6.67,6.67 0,0 1,475.67 693z",
        "M496.67,693L503.33,693A6.67,6.67 0,0 1,510 699.67L510,706.33A6.67,6.67 0,0 1,503.33 713L496.67,713A6.67,6.67 0,0 1,490 706.33L490,699.67A6.67,6.67 0,0 1,496.67 693z",
        "M496.41,704.1L496.41,704.1A0.57,0.57 0,0 1,496.99 704.68L496.99,704.68A0.57,0.57 0,0 1,496.41 705.25L496.41,705.25A0.57,0.57 0,0 1,495.84 704.68L495.84,704.68A0.57,0.57 0,0 1,496.41 704.1z",
        "M503.34,704.1L503.34,704.1A0.57,0.57 0,0 1,503.92 704.68L503.92,704.68A0.57,0.57 0,0 1,503.34 705.25L503.34,705.25A0.57,0.57 0,0 1,502.77 704.68L502.77,704.68A0.57,0.57 0,0 1,503.34 704.1z",
        "M570.67,222L577.33,222A6.67,6.67 0,0 1,584 228.67L584,235.33A6.67,6.67 0,0 1,577.33 242L570.67,242A6.67,6.67 0,0 1,564 235.33L564,228.67A6.67,6.67 0,0 1,570.67 222z",
        "M570.41,233.1L570.41,233.1A0.57,0.57 0,0 1,570.99 233.68L570.99,233.68A0.57,0.57 0,0 1,570.41 234.25L570.41,234.25A0.57,0.57 0,0 1,569.84 233.68L569.84,233.68A0.57,0.57 0,0 1,570.41 233.1z",
        "M577.34,233.1L577.34,233.1A0.57,0.57 0,0 1,577.92 233.68L577.92,233.68A0.57,0.57 0,0 1,577.34 234.25L577.34,234.25A0.57,0.57 0,0 1,576.77 233.68L576.77,233.68A0.57,0.57 0,0 1,577.34 233.1z",
        "M475.67,1058L482.33,1058A6.67,6.67 0,0 1,489 1064.67L489,1071.33A6.67,6.67 0,0 1,482.33 1078L475.67,1078A6.67,6.67 0,0 1,469 1071.33L469,1064.67A6.67,6.67 0,0 1,475.67 1058z",
        "M475.41,1069.1L475.41,1069.1A0.57,0.57 0,0 1,475.99 1069.68L475.99,1069.68A0.57,0.57 0,0 1,475.41 1070.25L475.41,1070.25A0.57,0.57 0,0 1,474.84 1069.68L474.84,1069.68A0.57,0.57 0,0 1,475.41 1069.1z",
        "M482.34,1069.1L482.34,1069.1A0.57,0.57 0,0 1,482.92 1069.68L482.92,1069.68A0.57,0.57 0,0 1,482.34 1070.25L482.34,1070.25A0.57,0.57 0,0 1,481.77 1069.68L481.77,1069.68A0.57,0.57 0,0 1,482.34 1069.1z",
        "M861.67,1658L868.33,1658A6.67,6.67 0,0 1,875 1664.67L875,1671.33A6.67,6.67 0,0 1,868.33 1678L861.67,1678A6.67,6.67 0,0 1,855 1671.33L855,1664.67A6.67,6.67 0,0 1,861.67 1658z",
        "M870,1670.22L870,1669.11L865.56,1666.33L865.56,1663.28C865.56,1662.82 865.18,1662.44 864.72,1662.44C864.26,1662.44 863.89,1662.82 863.89,1663.28L863.89,1666.33L859.44,1669.11L859.44,1670.22L863.89,1668.83L863.89,1671.89L862.78,1672.72L862.78,1673.56L864.72,1673L866.67,1673.56L866.67,1672.72L865.56,1671.89L865.56,1668.83L870,1670.22Z",
        "M124.67,1281L131.33,1281A6.67,6.67 0,0 1,138 1287.67L138,1294.33A6.67,6.67 0,0 1,131.33 1301L124.67,1301A6.67,6.67 0,0 1,118 1294.33L118,1287.67A6.67,6.67 0,0 1,124.67 1281z",
        "M1103.5,260.5L1115.5,260.5A12,12 0,0 1,1127.5 272.5L1127.5,284.5A12,12 0,0 1,1115.5 296.5L1103.5,296.5A12,12 0,0 1,1091.5 284.5L1091.5,272.5A12,12 0,0 1,1103.5 260.5z",
        "M1118.5,282.5L1118.5,280.5L1110.5,275.5L1110.5,270C1110.5,269.17 1109.83,268.5 1109,268.5C1108.17,268.5 1107.5,269.17 1107.5,270L1107.5,275.5L1099.5,280.5L1099.5,282.5L1107.5,280L1107.5,285.5L1105.5,287L1105.5,288.5L1109,287.5L1112.5,288.5L1112.5,287L1110.5,285.5L1110.5,280L1118.5,282.5Z",
        "M1103.5,316.5L1115.5,316.5A12,12 0,0 1,1127.5 328.5L1127.5,340.5A12,12 0,0 1,1115.5 352.5L1103.5,352.5A12,12 0,0 1,1091.5 340.5L1091.5,328.5A12,12 0,0 1,1103.5 316.5z",
        "M1103.5,316.5L1115.5,316.5A12,12 0,0 1,1127.5 328.5L1127.5,340.5A12,12 0,0 1,1115.5 352.5L1103.5,352.5A12,12 0,0 1,1091.5 340.5L1091.5,328.5A12,12 0,0 1,1103.5 316.5z",
        "M1103.5,372.5L1115.5,372.5A12,12 0,0 1,1127.5 384.5L1127.5,396.5A12,12 0,0 1,1115.5 408.5L1103.5,408.5A12,12 0,0 1,1091.5 396.5L1091.5,384.5A12,12 0,0 1,1103.5 372.5z",
        "M1103.04,392.48L1103.04,392.48A1.03,1.03 0,0 1,1104.08 393.52L1104.08,393.52A1.03,1.03 0,0 1,1103.04 394.55L1103.04,394.55A1.03,1.03 0,0 1,1102.01 393.52L1102.01,393.52A1.03,1.03 0,0 1,1103.04 392.48z",
        "M1115.52,392.48L1115.52,392.48A1.03,1.03 0,0 1,1116.56 393.52L1116.56,393.52A1.03,1.03 0,0 1,1115.52 394.55L1115.52,394.55A1.03,1.03 0,0 1,1114.49 393.52L1114.49,393.52A1.03,1.03 0,0 1,1115.52 392.48z",
        "M1028,1680L1040,1680A12,12 0,0 1,1052 1692L1052,1704A12,12 0,0 1,1040 1716L1028,1716A12,12 0,0 1,1016 1704L1016,1692A12,12 0,0 1,1028 1680z",
        "M1031.8,1692.71L1031.8,1697.21L1034.39,1697.21C1035.87,1697.21 1036.74,1696.36 1036.74,1694.96C1036.74,1693.59 1035.83,1692.71 1034.36,1692.71L1031.8,1692.71ZM1031.8,1699.34L1031.8,1704.5L1028.85,1704.5L1028.85,1690.41L1034.67,1690.41C1037.92,1690.41 1039.77,1692.12 1039.77,1694.9C1039.77,1696.71 1038.83,1698.27 1037.21,1698.9L1040.18,1704.5L1036.84,1704.5L1034.21,1699.34L1031.8,1699.34Z",
        "M537,103L549,103A12,12 0,0 1,561 115L561,127A12,12 0,0 1,549 139L537,139A12,12 0,0 1,525 127L525,115A12,12 0,0 1,537 103z",
        "M540.8,115.71L540.8,120.21L543.39,120.21C544.87,120.21 545.74,119.36 545.74,117.96C545.74,116.59 544.83,115.71 543.36,115.71L540.8,115.71ZM540.8,122.34L540.8,127.5L537.85,127.5L537.85,113.41L543.67,113.41C546.92,113.41 548.77,115.12 548.77,117.9C548.77,119.71 547.83,121.27 546.21,121.9L549.18,127.5L545.84,127.5L543.21,122.34L540.8,122.34Z",
        "M96,1299L108,1299A12,12 0,0 1,120 1311L120,1323A12,12 0,0 1,108 1335L96,1335A12,12 0,0 1,84 1323L84,1311A12,12 0,0 1,96 1299z",
        "M102.11,1309.16C106.28,1309.16 108.91,1311.97 108.91,1316.46C108.91,1320.94 106.28,1323.74 102.11,1323.74C97.93,1323.74 95.31,1320.94 95.31,1316.46C95.31,1311.97 97.93,1309.16 102.11,1309.16ZM102.11,1311.63C99.81,1311.63 98.32,1313.5 98.32,1316.46C98.32,1319.41 99.8,1321.27 102.11,1321.27C104.42,1321.27 105.89,1319.41 105.89,1316.46C105.89,1313.5 104.42,1311.63 102.11,1311.63Z",
        "M1247,1267L1259,1267A12,12 0,0 1,1271 1279L1271,1291A12,12 0,0 1,1259 1303L1247,1303A12,12 0,0 1,1235 1291L1235,1279A12,12 0,0 1,1247 1267z",
        "M1253.11,1277.16C1257.28,1277.16 1259.91,1279.97 1259.91,1284.46C1259.91,1288.94 1257.28,1291.74 1253.11,1291.74C1248.93,1291.74 1246.31,1288.94 1246.31,1284.46C1246.31,1279.97 1248.93,1277.16 1253.11,1277.16ZM1253.11,1279.63C1250.81,1279.63 1249.32,1281.5 1249.32,1284.46C1249.32,1287.41 1250.8,1289.27 1253.11,1289.27C1255.42,1289.27 1256.89,1287.41 1256.89,1284.46C1256.89,1281.5 1255.42,1279.63 1253.11,1279.63Z",
        "M659.5,378.5L659.5,378.5A12,12 0,0 1,671.5 390.5L671.5,390.5A12,12 0,0 1,659.5 402.5L659.5,402.5A12,12 0,0 1,647.5 390.5L647.5,390.5A12,12 0,0 1,659.5 378.5z",
        "M660,431L660,431A12,12 0,0 1,672 443L672,443A12,12 0,0 1,660 455L660,455A12,12 0,0 1,648 443L648,443A12,12 0,0 1,660 431z",
        "M653.5,316.5L665.5,316.5A12,12 0,0 1,677.5 328.5L677.5,340.5A12,12 0,0 1,665.5 352.5L653.5,352.5A12,12 0,0 1,641.5 340.5L641.5,328.5A12,12 0,0 1,653.5 316.5z",
        "M659.61,326.66C663.78,326.66 666.41,329.47 666.41,333.96C666.41,338.44 663.78,341.24 659.61,341.24C655.43,341.24 652.81,338.44 652.81,333.96C652.81,329.47 655.43,326.66 659.61,326.66ZM659.61,329.13C657.31,329.13 655.82,331 655.82,333.96C655.82,336.91 657.3,338.77 659.61,338.77C661.92,338.77 663.39,336.91 663.39,333.96C663.39,331 661.92,329.13 659.61,329.13Z",
        "M653.5,260.5L665.5,260.5A12,12 0,0 1,677.5 272.5L677.5,284.5A12,12 0,0 1,665.5 296.5L653.5,296.5A12,12 0,0 1,641.5 284.5L641.5,272.5A12,12 0,0 1,653.5 260.5z",
        "M657.3,273.21L657.3,277.71L659.89,277.71C661.37,277.71 662.24,276.86 662.24,275.46C662.24,274.09 661.33,273.21 659.86,273.21L657.3,273.21ZM657.3,279.84L657.3,285L654.35,285L654.35,270.91L660.17,270.91C663.42,270.91 665.27,272.62 665.27,275.4C665.27,277.21 664.33,278.77 662.71,279.4L665.68,285L662.34,285L659.71,279.84L657.3,279.84Z",
    };
    iconFills = new Path[iconFillData.length];
    for (int i = 0; i < iconFillData.length; i++) {
      Path path = PathParser.createPathFromPathData(iconFillData[i]);
      if (path != null) {
        path.transform(mx);
        path.offset(offsetX, offsetY);
        iconFills[i] = path;
      }
    }

    // Illustration stroke shapes, in the same order as strokeWidths, strokeCaps, strokeJoins and
    // both icon stroke color arrays.
    String[] iconStrokesData = new String[]{
        "M1106.83,439.73a2.74,2.73 0,1 0,5.48 0a2.74,2.73 0,1 0,-5.48 0z",
        "M1109.57,442.45L1109.57,455.86",
        "M1106.37,446.55L1112.83,446.55",
        "M1100.5,449.32L1102.42,449.32C1102.42,453.18 1105.62,456.32 1109.56,456.32C1113.5,456.32 1116.7,453.18 1116.7,449.32C1116.7,449.32 1117.3,449.32 1118.5,449.32",
        "M477.43,697.47C477.41,697.48 477.41,697.48 477.4,697.48C476.06,697.6 475.07,698.79 475.2,700.13L475.48,703.22C475.5,703.45 475.58,703.67 475.7,703.87C476.85,705.71 477.92,706.6 478.87,706.6C479.81,706.6 480.88,705.71 482.04,703.87C482.16,703.67 482.23,703.45 482.26,703.22L482.54,700.13C482.54,700.12 482.54,700.12 482.54,700.11C482.65,698.77 481.66,697.59 480.32,697.48C479.79,697.44 479.3,697.41 478.84,697.41C478.4,697.41 477.93,697.43 477.43,697.47Z",
        "M473.99,707.74L483.95,707.74",
        "M476.55,699.49C476.53,699.51 476.51,699.53 476.51,699.56C476.52,700 476.53,700.48 476.55,701.02C476.57,701.54 476.67,702.07 476.84,702.61C476.85,702.63 476.87,702.65 476.89,702.66C477.41,702.77 478.07,702.83 478.87,702.83C479.67,702.83 480.32,702.77 480.83,702.66C480.85,702.65 480.87,702.63 480.88,702.61C481.06,702.11 481.16,701.61 481.17,701.12C481.19,700.59 481.2,700.05 481.18,699.51C481.18,699.48 481.16,699.45 481.13,699.44C480.77,699.28 480,699.2 478.87,699.2C477.71,699.2 476.92,699.3 476.55,699.49Z",
        "M475.75,706.44L472.82,708.42",
        "M481.97,706.22L485.08,708.42",
        "M475.23,701.93C473.7,703.45 474.66,704.86 475.96,706.22C476.64,706.93 477.79,707.74 478.85,707.74C479.93,707.73 481.19,706.85 481.85,706.15C482.99,704.91 484,703.68 482.47,702.16",
        "M497.91,697.85C496.74,697.85 495.75,698.68 495.54,699.83L494.69,704.42C494.67,704.51 494.67,704.6 494.67,704.68C494.67,705.49 495.32,706.14 496.12,706.14L503.62,706.14C503.7,706.14 503.79,706.13 503.88,706.11C504.67,705.97 505.19,705.21 505.05,704.42L504.2,699.83C503.99,698.68 502.99,697.85 501.83,697.85L497.91,697.85Z",
        "M498.61,699.07L501.13,699.07",
        "M495.01,707.45L504.95,707.45",
        "M497.13,700.16C497.09,700.16 497.06,700.19 497.05,700.22L496.5,703.38C496.49,703.39 496.49,703.39 496.49,703.4C496.49,703.44 496.53,703.47 496.57,703.47L503.17,703.47C503.17,703.47 503.18,703.47 503.18,703.47C503.22,703.47 503.25,703.43 503.24,703.38L502.69,700.22C502.68,700.19 502.65,700.16 502.61,700.16L497.13,700.16Z",
        "M496.65,706.35L493.82,708.15",
        "M503.25,706.35L506.08,708.15",
        "M571.91,226.85C570.74,226.85 569.75,227.68 569.54,228.83L568.69,233.42C568.67,233.51 568.67,233.6 568.67,233.68C568.67,234.49 569.32,235.14 570.12,235.14L577.62,235.14C577.7,235.14 577.79,235.13 577.88,235.11C578.67,234.97 579.19,234.21 579.05,233.42L578.2,228.83C577.99,227.68 576.99,226.85 575.83,226.85L571.91,226.85Z",
        "M572.61,228.07L575.13,228.07",
        "M569.01,236.45L578.95,236.45",
        "M571.13,229.16C571.09,229.16 571.06,229.19 571.05,229.22L570.5,232.38C570.49,232.39 570.49,232.39 570.49,232.4C570.49,232.44 570.53,232.47 570.57,232.47L577.17,232.47C577.17,232.47 577.18,232.47 577.18,232.47C577.22,232.47 577.25,232.43 577.24,232.38L576.69,229.22C576.68,229.19 576.65,229.16 576.61,229.16L571.13,229.16Z",
        "M570.65,235.35L567.82,237.15",
        "M577.25,235.35L580.08,237.15",
        "M476.91,1062.85C475.74,1062.85 474.75,1063.68 474.54,1064.83L473.69,1069.42C473.67,1069.51 473.67,1069.6 473.67,1069.68C473.67,1070.49 474.32,1071.14 475.12,1071.14L482.62,1071.14C482.7,1071.14 482.79,1071.13 482.88,1071.11C483.67,1070.97 484.19,1070.21 484.05,1069.42L483.2,1064.83C482.99,1063.68 481.99,1062.85 480.83,1062.85L476.91,1062.85Z",
        "M477.61,1064.07L480.13,1064.07",
        "M474.01,1072.45L483.95,1072.45",
        "M476.13,1065.16C476.09,1065.16 476.06,1065.19 476.05,1065.22L475.5,1068.38C475.49,1068.39 475.49,1068.39 475.49,1068.4C475.49,1068.44 475.53,1068.47 475.57,1068.47L482.17,1068.47C482.17,1068.47 482.18,1068.47 482.18,1068.47C482.22,1068.47 482.25,1068.43 482.24,1068.38L481.69,1065.22C481.68,1065.19 481.65,1065.16 481.61,1065.16L476.13,1065.16Z",
        "M475.65,1071.35L472.82,1073.15",
        "M482.25,1071.35L485.08,1073.15",
        "M126.52,1287.24a1.52,1.52 0,1 0,3.04 0a1.52,1.52 0,1 0,-3.04 0z",
        "M128.04,1288.75L128.04,1296.2",
        "M126.26,1291.03L129.85,1291.03",
        "M123,1292.57L124.07,1292.57C124.07,1294.71 125.84,1296.45 128.03,1296.45C130.22,1296.45 132,1294.71 132,1292.57C132,1292.57 132.33,1292.57 133,1292.57",
        "M1106.67,324.55C1106.64,324.56 1106.64,324.56 1106.62,324.56C1104.21,324.78 1102.43,326.92 1102.65,329.33L1103.17,334.89C1103.21,335.3 1103.34,335.7 1103.56,336.06C1105.64,339.37 1107.56,340.97 1109.26,340.97C1110.97,340.97 1112.89,339.37 1114.97,336.06C1115.19,335.7 1115.32,335.3 1115.36,334.89L1115.87,329.34C1115.87,329.32 1115.87,329.32 1115.88,329.3C1116.08,326.89 1114.28,324.76 1111.87,324.56C1110.92,324.48 1110.04,324.44 1109.21,324.44C1108.42,324.44 1107.57,324.48 1106.67,324.55Z",
        "M1100.47,343.02L1118.4,343.02",
        "M1105.09,328.19C1105.05,328.21 1105.02,328.26 1105.02,328.31C1105.03,329.09 1105.05,329.97 1105.09,330.93C1105.13,331.87 1105.3,332.82 1105.61,333.79C1105.62,333.84 1105.66,333.87 1105.71,333.88C1106.64,334.09 1107.82,334.2 1109.26,334.2C1110.71,334.2 1111.88,334.09 1112.79,333.88C1112.83,333.87 1112.87,333.84 1112.88,333.79C1113.2,332.9 1113.38,332 1113.41,331.11C1113.45,330.16 1113.45,329.19 1113.43,328.21C1113.42,328.16 1113.39,328.11 1113.34,328.09C1112.68,327.81 1111.3,327.65 1109.26,327.65C1107.17,327.65 1105.76,327.85 1105.09,328.19Z",
        "M1103.65,340.68L1098.38,344.26",
        "M1114.84,340.3L1120.44,344.26",
        "M1102.71,332.57C1099.96,335.31 1101.69,337.84 1104.03,340.3C1105.25,341.58 1107.32,343.03 1109.23,343.02C1111.18,343.02 1113.44,341.44 1114.62,340.17C1116.69,337.94 1118.5,335.73 1115.75,332.98",
        "M1105.73,381.24C1103.64,381.24 1101.84,382.73 1101.46,384.79L1099.94,393.06C1099.91,393.21 1099.9,393.37 1099.9,393.53C1099.9,394.98 1101.07,396.15 1102.52,396.15L1116.01,396.15C1116.17,396.15 1116.33,396.13 1116.48,396.11C1117.91,395.84 1118.85,394.48 1118.58,393.06L1117.06,384.79C1116.69,382.73 1114.89,381.24 1112.8,381.24L1105.73,381.24Z",
        "M1107,383.42L1111.53,383.42",
        "M1100.52,398.51L1118.4,398.51",
        "M1104.33,385.39C1104.26,385.39 1104.21,385.44 1104.19,385.5L1103.19,391.19C1103.19,391.2 1103.19,391.21 1103.19,391.22C1103.19,391.29 1103.25,391.35 1103.33,391.35L1115.2,391.35C1115.21,391.35 1115.22,391.35 1115.22,391.35C1115.3,391.34 1115.35,391.27 1115.34,391.19L1114.33,385.5C1114.32,385.44 1114.27,385.39 1114.2,385.39L1104.33,385.39Z",
        "M1103.47,396.54L1098.38,399.76",
        "M1115.36,396.54L1120.44,399.76",
    };
    iconStrokes = new Path[iconStrokesData.length];
    for (int i = 0; i < iconStrokesData.length; i++) {
      Path path = PathParser.createPathFromPathData(iconStrokesData[i]);
      if (path != null) {
        path.transform(mx);
        path.offset(offsetX, offsetY);
        iconStrokes[i] = path;
      }
    }

    // Paths changed, so the view is redrawn.
    invalidate();
  }

  /**
   * Called by the DragHelper on every pan or zoom: it keeps the matrix reference, flags the change
   * for snapZoom and reads the uniform zoom factor from MSCALE_X.
   */
  @Override
  public void setImageMatrix(Matrix matrix) {
    displayMatrix = matrix;
    matrixChanged = true;

    float[] values = new float[9];
    matrix.getValues(values);
    matrixScale = values[Matrix.MSCALE_X];

    invalidate();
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
   * Switches the fare column drawn next to stations.
   */
  public void setType(int type) {
    this.type = type;

    invalidate();
  }

  /**
   * Returns the near-exit text for a station in the current language, or null for out-of-range
   * indexes; the tables have the same shape as stationPoints.
   */
  public String getNearExitText(int x, int y) {
    try {
      if (LocaleUtils.isChinese()) {
        return new String[][]{
            {"近出口 4", "近出口 2", "近出口 1", "近出口 1", "近出口 1", "近出口 4", "近出口 3", "近出口 1", "近出口 1", "近出口 2", "近出口 1",
                "近出口 2、4", "近出口 2", "近出口 1", "近出口 3、4", "近出口 1", "近出口 1", "近出口 2", "近出口 2", "近出口 1", "近出口 3",
                "近出口 2", "近出口 1"},
            {"近出口 2", "近出口 1", "近出口 1", "近出口 1", "近出口 3", "近出口 4", "近出口 1", "近出口 2", "近出口 1", "近出口 2",
                "近出口 1", "近出口 1", "近出口 2"},
            {"近出口 4、7"}
        }[x][y];
      }

      return new String[][]{
          {"Near exit 4", "Near exit 2", "Near exit 1", "Near exit 1", "Near exit 1", "Near exit 4", "Near exit 3", "Near exit 1", "Near exit 1", "Near exit 2", "Near exit 1",
              "Near exit 2 and 4", "Near exit 2", "Near exit 1", "Near exit 3 and 4", "Near exit 1", "Near exit 1", "Near exit 2", "Near exit 2", "Near exit 1", "Near exit 3",
              "Near exit 2", "Near exit 1"},
          {"Near exit 2", "Near exit 1", "Near exit 1", "Near exit 1", "Near exit 3", "Near exit 4", "Near exit 1", "Near exit 2", "Near exit 1", "Near exit 2",
              "Near exit 1", "Near exit 1", "Near exit 2"},
          {"Near exit 4 and 7"}
      }[x][y];
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Returns the fixed primary code for a station, or null for out-of-range indexes; the table has
   * the same shape as stationPoints.
   */
  public String getStationPrimaryCode(int x, int y) {
    try {
      return new String[][]{
          {"KEhGfRS", "hczjiGo", "C3ugfQO", "oYnFCT4", "2xlCkAf", "46ixJt0", "k4S8Mda", "CM9mYoa", "o07iprq", "jTf7CMk", "J53Pgv7",
              "lqhaYJE", "UfwIn46", "eUPmwmx", "qHtLhW1", "r6kd73r", "TnyVWCd", "1lJAP0F", "h89T8zR", "vRfYaxC", "IWpe7zv", "KXn7xFV",
              "06IZgiv"},
          {"hEiZGxN", "7289HTG", "2qiJk9G", "4jaWNWm", "EhTAlaX", "HpOaJc8", "xPAJzO5", "zZYdfch", "gqKV60j", "PPA28Ot", "JYS3i3S",
              "68CrPS0", "wPAYXuv"},
          {"OuuqfEU"}
      }[x][y];
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Returns the fixed secondary code for a station, or null for out-of-range indexes.
   */
  public String getStationSecondaryCode(int x, int y) {
    try {
      return new String[][]{
          {"xkKv8kt", "bhM1gcm", "jGLh9MQ", "fWjLmix", "9uJOOWR", "JFDKH8s", "8GpqOaP", "Zr9pSUs", "pRO3UDk", "MYGhkf0", "0SCbFvn",
              "lVibqPQ", "NVY7Dc0",
              "7mSptVD", "bLZ1eKC", "G5ffJfn", "I00KXUd", "CaItRlr", "ChNgDAj", "UP8h2ih", "NP5qbdw", "9dh4Qos", "RjeQxoQ"},
          {"tLa4dc1", "utqbwkZ", "mPVUbsC", "INSpXZM", "FeJaRuh", "3NeBhhD", "XekWDwy", "cIFQj6O", "7Ep2SIt", "JUHArem", "jhslP4b",
              "MBYpKq9", "sBpZUa1"},
          {"sDGOmwZ"}
      }[x][y];
    } catch (Exception ignored) {
      return null;
    }
  }

  /**
   * Reads the timetable asset on every call and returns the entry at [x][y] as rows of strings. A
   * JSONException, including one from an index missing in the file, yields an empty array instead.
   */
  public String[][] getTimetable(int x, int y) {
    try {
      JSONArray jsonArray =
          new JSONArray(AssetUtils.readAsset(getContext(), "metro_kaohsiung_timetable.json"))
              .getJSONArray(x).getJSONArray(y);

      String[][] result = new String[jsonArray.length()][];

      for (int i = 0; i < jsonArray.length(); i++) {
        JSONArray jsonArray2 = jsonArray.getJSONArray(i);
        result[i] = new String[jsonArray2.length()];

        for (int j = 0; j < jsonArray2.length(); j++) {
          result[i][j] = jsonArray2.getString(j);
        }
      }

      return result;
    } catch (JSONException e) {
      return new String[0][];
    }
  }
}
