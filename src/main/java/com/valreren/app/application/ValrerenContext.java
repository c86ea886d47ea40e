/*
 * Acts as a process-wide hub for the app: one shared instance holds the application context, a
 * bitmap memory cache, lazily built managers, the current app and event, and helpers that read
 * configuration from manifest meta-data or from AppPreferences. Most managers live in static
 * fields and are built on first request from the stored context, so getInstance(Context) must run
 * before anything reaches them through getInstance(). Per-app configuration is stored as Gson JSON
 * in SharedPreferences files and copied into AppPreferences when switching apps. The two
 * codeOfTheDeath methods tear shared state down and rebuild it for either global mode or one named
 * app, while checkForUpdate throttles sync tasks per event.
 */
package com.valreren.app.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.valreren.app.Storage;
import com.valreren.app.api.ApiSynCheckEventTask;
import com.valreren.app.application.config.AppPreferences;
import com.valreren.app.application.config.PrivateAppConfig;
import com.valreren.app.application.config.PublicAppConfig;
import com.valreren.app.backgroundtask.manager.ManagerTask;
import com.valreren.app.manager.AgendaItemManager;
import com.valreren.app.manager.ApiManager;
import com.valreren.app.manager.AppEventManager;
import com.valreren.app.manager.AttendeeManager;
import com.valreren.app.manager.CommentManager;
import com.valreren.app.manager.DatabaseManager;
import com.valreren.app.manager.DocumentManager;
import com.valreren.app.manager.ExhibitorManager;
import com.valreren.app.manager.FavouriteManager;
import com.valreren.app.manager.GcmManager;
import com.valreren.app.manager.MessageThreadManager;
import com.valreren.app.manager.NotificationManager;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.manager.SectionManager;
import com.valreren.app.manager.SpeakerManager;
import com.valreren.app.manager.SponsorManager;
import com.valreren.app.manager.SurveyManager;
import com.valreren.app.manager.TagManager;
import com.valreren.app.manager.UserManager;
import com.valreren.app.model.App;
import com.valreren.app.model.AppEvent;
import com.valreren.app.repository.AppRepository;
import com.valreren.app.service.CheckUpdatesBackgroundService;
import com.valreren.app.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.ocpsoft.prettytime.PrettyTime;

public class ValrerenContext {
  protected Context context;
  /**
   * Holds the single instance handed out by both getInstance methods; the first Context passed in
   * is kept and later ones are ignored.
   */
  protected static ValrerenContext valrerenContext = null;

  /**
   * Each manager below is static, built by its getter on first call from the stored context, and
   * set back to null by doResetContext so the next getter builds a fresh one.
   */
  protected static DatabaseManager databaseManager = null;
  protected static PhotoManager photoManager = null;
  protected static TagManager tagManager = null;
  protected static UserManager userManager = null;
  protected static DocumentManager documentManager = null;
  protected static ApiManager apiManager = null;
  /**
   * Events from the last full listing keyed by id; filled by setAllLastEvents and cleared by
   * doResetContext.
   */
  protected static HashMap<String, AppEvent> lastAllEvents = null;
  protected static AppEventManager appEventManager = null;
  protected static AgendaItemManager agendaItemManager = null;
  protected static NotificationManager notificationManager = null;
  protected static FavouriteManager favouriteManager = null;
  protected static SpeakerManager speakerManager = null;
  protected static ExhibitorManager exhibitorManager = null;
  protected static SurveyManager surveyManager = null;
  protected static CommentManager commentManager = null;
  protected static MessageThreadManager messageThreadManager = null;
  protected static GcmManager gcmManager = null;
  protected static SectionManager sectionManager = null;
  protected static ManagerTask managerTask = null;
  protected static AttendeeManager attendeeManager = null;
  protected static SponsorManager sponsorManager = null;

  /**
   * Guards initBackgroundService so the update service is started at most once until the flag is
   * cleared.
   */
  protected static Boolean backgroundServiceInit = false;

  protected static Boolean isUpdating = false; // Indica que un proceso de actualización está en marcha.
  protected static PrettyTime prettyTime = null;
  protected static App app = null;
  protected static AppPreferences appPref;
  /**
   * Per-instance flag, true by default; it picks the database name and is the only case in which
   * the downloaded-app methods touch the app repository.
   */
  private Boolean globalMode = true;
  /**
   * Plain flag read and written through the two forzeLogout methods; nothing in this class acts on
   * it.
   */
  private boolean forzeLogout = false;

  /**
   * Cached current event; for single-event apps getCurrentAppEvent fills it from the database
   * while it is null.
   */
  protected static AppEvent currentAppEvent = null;

  /**
   * Este mapa almacenará el momento en el que se comprobó si había actualizaciones para un evento
   * concreto. De esta forma, se puede limitar la frecuencia con la que se comprueban actualizaciones
   * según el evento.
   */
  protected static HashMap<String, Long> checkForUpdateEvents = new HashMap<String, Long>();

  /**
   * The only two values getOrientation returns, sent as the device orientation.
   */
  private static final String ORIENTATION_PORTRAIT = "PORTRAIT";
  private static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";

  /**
   * Minimum gap between update checks for one event: 1000 * 60 * 5 = 300000 ms, that is five
   * minutes.
   */
  private static final long TIME_FOR_NEW_UPDATE = 1000 * 60 * 5;
  private String imagesDir;


  /**
   * Private configuration of the active app; appActive reads its app name, and databaseName calls
   * appActive when neither single-app nor global mode applies.
   */
  private PrivateAppConfig config;

  public ValrerenContext(Context applicationContext) {
    context = applicationContext;
    // maxMemory converted to kilobytes; for a 64 MB heap this is 65536, so the cache below gets
    // 8192 KB.
    int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
    int cacheSize = maxMemory / 8; // Use 1/8th of the available memory for this memory cache.
    // Entries are weighed by bitmap size in KB, so the LruCache evicts least recently used bitmaps
    // once their total passes cacheSize rather than after a fixed number of entries.
    imageCache = new LruCache<String, Bitmap>(cacheSize) {
      @Override
      protected int sizeOf(String key, Bitmap value) {
        // The cache size will be measured in kilobytes rather than number of items.
        return value.getByteCount() / 1024;
      }
    };

    // Image directory resolved once here; getImagesDir returns this same value.
    imagesDir = Storage.imageDir(applicationContext);
  }

  public Boolean isGlobalMode() {
    return globalMode;
  }

  public void setGlobalMode(Boolean globalMode) {
    this.globalMode = globalMode;
  }

  public void setApp(App app) {
    // Writes the static app field, so setting null makes the next getApp reload the first app from
    // the database.
    this.app = app;
  }

  /**
   * Created lazily from the context and then shared by all callers; setAppPref can replace it.
   */
  public AppPreferences getAppPref() {
    if (appPref == null) {
      appPref = new AppPreferences(context);
    }
    return appPref;
  }

  public void setAppPref(AppPreferences appPref) {
    this.appPref = appPref;
  }

  /**
   * Lazy singleton: only the first call builds the instance, so the context passed on later calls
   * is unused.
   */
  public static ValrerenContext getInstance(Context applicationContext) {
    if (valrerenContext == null) {
      valrerenContext = new ValrerenContext(applicationContext);
    }
    return valrerenContext;
  }

  public String getImagesDir() {
    return imagesDir;
  }

  /**
   * Inicia el servicio de comprobación de actualizaciones una sola vez.
   */
  public void initBackgroundService() {
    // The static flag means startService is issued once per process unless
    // setBackgroundServiceInit(false) clears it.
    // A stop asked by CloseAppTask no longer holds: an app is open again, the loops serve it.
    CheckUpdatesBackgroundService.forzeStop = false;
    if (! backgroundServiceInit) {
      Intent backgroundService = new Intent(context, CheckUpdatesBackgroundService.class);
      context.startService(backgroundService);
      setBackgroundServiceInit(true);
    }
  }

  public static void setBackgroundServiceInit(Boolean backgroundServiceInit) {
    ValrerenContext.backgroundServiceInit = backgroundServiceInit;
  }

  /**
   * Se crea el databaseManager si no existe.
   */
  public DatabaseManager getDatabaseManager() {
    // The database manager supplies the repositories several other getters use, so those getters
    // create it as a side effect.
    if (databaseManager == null) {
      databaseManager = new DatabaseManager(context);
    }
    return databaseManager;
  }

  /**
   * Returns null until getInstance(Context) has run once. Methods here that go through
   * valrerenContext depend on that having happened.
   */
  public static ValrerenContext getInstance() {
    return valrerenContext;
  }

  public PhotoManager getPhotoManager() {
    if (photoManager == null) {
      photoManager = new PhotoManager(context);
    }
    return photoManager;
  }

  /**
   * Declared as a raw LruCache; the constructor fills it with a String-to-Bitmap cache that
   * getImageCache exposes.
   */
  LruCache imageCache;

  public LruCache<String, Bitmap> getImageCache() {
    return imageCache;
  }

  public TagManager getTagManager() {
    if (tagManager == null) {
      tagManager = new TagManager(context);
    }
    return tagManager;
  }

  public UserManager getUserManager() {
    if (userManager == null) {
      userManager = new UserManager(context);
    }
    return userManager;
  }

  public AppEventManager getAppEventManager() {
    if (appEventManager == null) {
      appEventManager = new AppEventManager(context);
    }
    return appEventManager;
  }


  public DocumentManager getDocumentManager() {
    if (documentManager == null) {
      documentManager = new DocumentManager(context);
    }
    return documentManager;
  }


  public AgendaItemManager getAgendaItemManager() {
    if (agendaItemManager == null) {
      agendaItemManager = new AgendaItemManager(context);
    }
    return agendaItemManager;
  }

  public NotificationManager getNotificationManager () {
    if (notificationManager == null) {
      notificationManager = new NotificationManager(context);
    }
    return notificationManager;
  }

  public FavouriteManager getFavouriteManager() {
    if (favouriteManager == null) {
      favouriteManager = new FavouriteManager(context);
    }
    return favouriteManager;
  }

  public SpeakerManager getSpeakerManager() {
    if (speakerManager == null) {
      speakerManager = new SpeakerManager(context);
    }
    return speakerManager;
  }

  public ExhibitorManager getExhibitorManager() {
    if (exhibitorManager == null) {
      exhibitorManager = new ExhibitorManager(context);
    }
    return exhibitorManager;
  }

  public SurveyManager getSurveyManager() {
    if (surveyManager == null) {
      surveyManager = new SurveyManager(context);
    }
    return surveyManager;
  }

  public CommentManager getCommentManager() {
    if (commentManager == null) {
      commentManager = new CommentManager(context);
    }
    return commentManager;
  }

  public MessageThreadManager getMessageThreadManager() {
    // Unlike most managers, this one receives two repositories from the database manager, so
    // building it also builds the database manager if needed; the section and attendee managers
    // below work the same way.
    if (messageThreadManager == null) {
      messageThreadManager = new MessageThreadManager(context, getDatabaseManager().getMessageThreadRepository(),
        getDatabaseManager().getMessageRepository());
    }
    return messageThreadManager;
  }


  public GcmManager getGcmManager() {
    if (gcmManager == null) {
      gcmManager = new GcmManager(context);
    }
    return gcmManager;
  }

  public SectionManager getSectionManager() {
    if (sectionManager == null) {
      sectionManager = new SectionManager(context, getDatabaseManager().getSectionRepository());
    }
    return sectionManager;
  }

  public AttendeeManager getAttendeeManager() {
    if (attendeeManager == null) {
      attendeeManager = new AttendeeManager(context,
        getDatabaseManager().getAttendeeRepository(), getDatabaseManager().getAttendeeEventRepository());
    }
    return attendeeManager;
  }

  public SponsorManager getSponsorManager() {
    if (sponsorManager == null) {
      sponsorManager = new SponsorManager(context);
    }
    return sponsorManager;
  }

  public ManagerTask getManagerTask() {
    if (managerTask == null) {
      managerTask = new ManagerTask();
    }
    return managerTask;
  }

  /**
   * Only single-event apps (multievent null or false) get an event loaded automatically, the first
   * one the repository finds; in multi-event apps the result is whatever setCurrentAppEvent last
   * stored, which may be null. With no stored app nothing is loaded.
   */
  public AppEvent getCurrentAppEvent() {
    // TODO Por el momento cojo el primer evento
    if (getApp() != null && (getApp().multievent == null || getApp().multievent == false)
      && currentAppEvent == null) {
      currentAppEvent = (AppEvent)getDatabaseManager().getAppEventRepository().findOne();
    }
    return currentAppEvent;
  }

  public void setCurrentAppEvent(AppEvent ae) {
    currentAppEvent = ae;
  }


  public ApiManager getApiManager() {
    if (apiManager == null) {
      apiManager = new ApiManager(context);
    }
    return apiManager;
  }

  public PrettyTime getPrettyTime() {
    if (prettyTime == null) {
      // Uses only the language of the default locale, so "es_ES" becomes "es"; doResetContext does
      // not clear it, so the instance lasts for the process.
      prettyTime = new PrettyTime(new Locale(Locale.getDefault().getLanguage()));
    }
    return prettyTime;
  }





  /**
   * If the repository holds no app, app stays null and the lookup repeats on the next call.
   */
  public App getApp() {
    if (app == null) {
      // Si no hemos cogido la app, sacamos la primera que encontremos
      app = (App)getDatabaseManager().getAppRepository().findOne();
    }
    return app;
  }

  /**
   * Replaces the cached app and persists it with an update; createApp does the same with an
   * insert. Both go through valrerenContext, so getInstance(Context) must have run.
   */
  public void updateApp(App app) {
    AppRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
    this.app = app;
    appRepository.update(this.app);
  }

  public void createApp(App app) {
    AppRepository appRepository = valrerenContext.getDatabaseManager().getAppRepository();
    this.app = app;
    appRepository.create(this.app);
  }


  /**
   * Builds the device description that getBasicData sends; apiVersion, the form-factor fields, os
   * and type are fixed values, name is always null, and the rest is read from the system.
   */
  public HashMap<String, Object> getDeviceData() {
    // Obtenemos información del dispositivo
    // DEVICE_ID
    String uuid = Settings.Secure.getString(context.getContentResolver(),
      Settings.Secure.ANDROID_ID);

    // DPI
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // density is a scale relative to 160 dpi, so a density of 2.0 gives 320.
    int densityDpi = (int)(metrics.density * 160f);

    // Width y height
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    // Size of the default display in pixels in its current rotation, so width and height swap when
    // the device turns.
    display.getSize(size);
    int width = size.x;
    int height = size.y;

    // Language
    String language = getLanguage();

    // Orientación
    String orientation = getOrientation();

    // Version de android
    String version = Build.VERSION.RELEASE;

    HashMap<String, Object> device = new HashMap<String, Object>();
    device.put("apiVersion", "1.1.2");
    device.put("dpi", densityDpi);
    device.put("height", height);
    device.put("isHandheld", 1);
    device.put("isTablet", 0);
    device.put("language", language);
    device.put("name", null);
    device.put("orientation", orientation);
    device.put("os", "ANDROID");
    device.put("type", "handheld");
    device.put("uuid", uuid);
    device.put("version", version);
    device.put("width", width);

    return device;
  }

  public String getLanguage() {
    // Para el tema de los idiomas si se selecciona como idioma el "eu" hay que pasar al api "es"
    String language = Locale.getDefault().getLanguage();
    if (language.equals("eu")) {
      language = "es";
    }
    return language;
  }

  /**
   * For the four known rotations the result follows the pixel size: height above width gives
   * PORTRAIT and width above height gives LANDSCAPE, e.g. ROTATION_90 with 1920x1080 takes the
   * first branch and yields LANDSCAPE. A square display gives LANDSCAPE at rotation 0 or 180 and
   * PORTRAIT at 90 or 270, and an unknown rotation ends in the logged LANDSCAPE default of the
   * second switch.
   */
  @SuppressWarnings("deprecation")
  private String getOrientation() {
    String orientation;
    Display display = getWindowManager().getDefaultDisplay();
    int orientationInt = display.getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;

    // Sacaremos la orientación del display por defecto. En la mayoría de terminales
    // el display por defecto será y en horizontal, pero hay algunas tablets que tienen el
    // display en vertical.
    if ((orientationInt == Surface.ROTATION_0 || orientationInt == Surface.ROTATION_180)
      && height > width
      || (orientationInt == Surface.ROTATION_90
      || orientationInt == Surface.ROTATION_270)
      && width > height) {
      switch (orientationInt) {
        case Surface.ROTATION_0:
          orientation = ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation = ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          orientation = ORIENTATION_LANDSCAPE;
          break;
        default:
          orientation = ORIENTATION_PORTRAIT;
          Tools.logMessage("Unknown screen orientation. Defaulting to portrait.");
          break;
      }
    } else {
      switch (orientationInt) {
        case Surface.ROTATION_0:
          orientation = ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_90:
          orientation = ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_180:
          orientation = ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_270:
          orientation = ORIENTATION_PORTRAIT;
          break;
        default:
          orientation = ORIENTATION_LANDSCAPE;
          Tools.logMessage("Unknown screen orientation. Defaulting to landscape.");
          break;
      }
    }
    return orientation;
  }

  private WindowManager getWindowManager() {
    return (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
  }



  /**
   * Only Boolean.TRUE counts, so a null multievent means single event; getApp itself must return
   * an app.
   */
  public boolean isMultiEvent() {
    return Boolean.TRUE.equals(getApp().multievent);
  }


  /**
   * Replaces the whole map on each call; when two events share an id the later one in the list is
   * kept.
   */
  public void setAllLastEvents(ArrayList<AppEvent> list) {
    lastAllEvents = new HashMap<String, AppEvent>();
    for (AppEvent ae : list) {
      lastAllEvents.put(ae.id, ae);
    }
  }

  public HashMap<String, AppEvent> getAllLastEvents() {
    return lastAllEvents;
  }

  public Context getContext() {
    return context;
  }

  /**
   * Meta-data boolean, so a missing key reads as false.
   */
  public boolean isDebugMode() {
    return valrerenContext.getConfigBoolean("com.valreren.app.CONFIG_DEBUG");
  }

  /**
   * Returns null, after logging, if the package's own info can't be found; the config getters
   * below read metaData from this result.
   */
  protected ApplicationInfo getApplicationInfo() {
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo ai = null;

    try {
      ai = packageManager.getApplicationInfo(context.getPackageName(),
        PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException e) {
      Tools.logErrorMessage(e.getMessage());
    }
    return ai;
  }

  /**
   * The login-type key is served from AppPreferences, where loadLocalPublicAppConfig puts it; any
   * other key is read as a meta-data string, null when absent.
   */
  public String getConfigString(String key) {
    String value;
    if (key.equals("com.valreren.app.CNF_TYPE_LOGIN")) {
      value = getAppPref().config.global.type_login;
    } else {
      ApplicationInfo ai = getApplicationInfo();
      value = ai.metaData.getString(key);
    }
    return value;
  }

  /**
   * Two keys come from the global preferences filled from the public config; all others come from
   * meta-data, where Bundle.getBoolean gives false for a missing key.
   */
  public Boolean getConfigBoolean(String key) {
    Boolean value;
    if (key.equals("com.valreren.app.CNF_MY_AGENDA_ENABLED")) {
      value = getAppPref().config.global.my_agenda_enabled;
    }
    else if (key.equals("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH")) {
      value = getAppPref().config.global.ask_for_event_code_on_launch;
    } else {
      ApplicationInfo ai = getApplicationInfo();
      value = ai.metaData.getBoolean(key);
    }
    return value;
  }

  /**
   * Read only from meta-data; Bundle.getInt gives 0 for a missing key.
   */
  public Integer getConfigInt(String key) {
    ApplicationInfo ai = getApplicationInfo();
    return ai.metaData.getInt(key);
  }

  /**
   * Same as getConfigInt but through Bundle.getLong, 0 when absent.
   */
  public Long getConfigLong(String key) {
    ApplicationInfo ai = getApplicationInfo();
    return ai.metaData.getLong(key);
  }

  /**
   * Queues and launches an ApiSynCheckEventTask for the current event at most once per
   * TIME_FOR_NEW_UPDATE per event id, and only for public apps or a logged-in user. Example: last
   * check at 1,000,000 ms and now 1,200,000 ms gives a gap of 200,000, below 300,000, so nothing
   * runs; at 1,400,000 ms the task runs and the stored time moves.
   */
  public void checkForUpdate() {
    AppEvent ae = getCurrentAppEvent();
    if (ae != null) {

      if (! valrerenContext.getApp().privateApp || valrerenContext.getUserManager().getUser().getLogged() == true) {
        // Si el evento es público o está logado
        Date now = new Date();
        if (!checkForUpdateEvents.containsKey(ae.id) || // Si nunca se ha comprobado updates para este evento
          now.getTime() - checkForUpdateEvents.get(ae.id) > TIME_FOR_NEW_UPDATE) { // O si hace más de 5 minutos.

          getManagerTask().addTask(new ApiSynCheckEventTask(null, getCurrentAppEvent()));
          getManagerTask().launch();

          // The time is recorded when the task is launched, not when it finishes, so the next
          // five-minute window counts from the launch unless resetCheckForUpdates clears the
          // entry.
          checkForUpdateEvents.put(ae.id, now.getTime());
        }
      }
    }
  }


  /**
   * Olvida cuándo se comprobaron actualizaciones para todos los eventos, de modo que la
   * siguiente llamada a checkForUpdate vuelva a comprobar.
   */
  public void resetCheckForUpdates() {
    checkForUpdateEvents = new HashMap<String, Long>();
  }

  /**
   * Clears one event's timestamp so its next checkForUpdate runs at once; unknown ids are ignored.
   */
  public void resetCheckForUpdates(String appeventId) {
    if (checkForUpdateEvents.containsKey(appeventId)) {
      checkForUpdateEvents.remove(appeventId);
    }
  }

  /**
   * Static flag shared by the whole process; this class only stores and returns it.
   */
  public static Boolean getIsUpdating() {
    return isUpdating;
  }

  public static void setIsUpdating(Boolean isUpdating) {
    ValrerenContext.isUpdating = isUpdating;
  }

  /**
   * False when there is no current event; otherwise asks the section repository whether that event
   * has any private sections.
   */
  public boolean hasPrivateSections() {
    return getCurrentAppEvent() != null && getDatabaseManager().getSectionRepository().
      countPrivateSections(getCurrentAppEvent().id) > 0;
  }


  /**
   * Read through the shared instance from AppPreferences.
   */
  public Long getLastCheckComments() {
    return valrerenContext.getAppPref().getLastCommentCheck();
  }

  /**
   * Actualizar el momento en el que se ha comprobado comentarios
   */
  public void setLastCheckComments(long time) {
    // getAppPref runs first so the appPref field exists before save is called on it.
    getAppPref().setLastCheckComments(time);
    appPref.save();
  }

  /**
   * Uses the appPref field directly, so preferences must already have been created through
   * getAppPref.
   */
  public int getNbUnReadComments() {
    return appPref.getNbUnreadComments();
  }

  public void setNbUnreadComments(int NbUnreadComments) {
    appPref.setNbUnreadComments(NbUnreadComments);
    appPref.save();
  }

  /**
   * Flattens getDeviceData into POST pairs under the name "device" through ApiManager; a
   * preview_code pair is added only when the event's version is exactly 0, while null or any other
   * version adds nothing.
   */
  public List<NameValuePair> getBasicData(AppEvent appEvent) {
    List<NameValuePair> postParameters = valrerenContext.getApiManager().getValuePairs(
      "device",
      valrerenContext.getDeviceData()
    );
    if (appEvent != null && appEvent.version != null && appEvent.version == 0){
      postParameters.add(new BasicNameValuePair("preview_code", appEvent.previewCode));
    }
    return postParameters;
  }

  public void setPrivateAppConfig(PrivateAppConfig config) {
    this.config = config;
  }

  public PrivateAppConfig getPrivateAppConfig() {
    return config;
  }

  /**
   * Reads matchesEnabled from getApp, which must find an app.
   */
  public boolean hasMatches() {
    return getApp().matchesEnabled;
  }

  /**
   * Returns the private config's app name; databaseName uses it to build per-app database names.
   */
  public String appActive() {
    return getPrivateAppConfig().getAPP_NAME();
  }


  /**
   * Drops only the user manager, so the next getUserManager rebuilds it while every other manager
   * stays.
   */
  public void resetUserManager() {
    this.userManager = null;
  }

  /**
   * Releases the database helper before dropping the manager so the next getDatabaseManager opens
   * a new one. prettyTime, app, currentAppEvent, appPref and the update timestamps are not touched
   * here; the codeOfTheDeath methods clear app, current event and timestamps themselves.
   */
  public void doResetContext() {
    if (databaseManager != null) {
      databaseManager.releaseHelper();
    }
    databaseManager = null;
    photoManager = null;
    tagManager = null;
    documentManager = null;
    apiManager = null;
    lastAllEvents = null;
    appEventManager = null;
    agendaItemManager = null;
    notificationManager = null;
    favouriteManager = null;
    speakerManager = null;
    exhibitorManager = null;
    surveyManager = null;
    commentManager = null;
    messageThreadManager = null;
    gcmManager = null;
    sectionManager = null;
    managerTask = null;
    attendeeManager = null;
    sponsorManager = null;
    userManager = null;
  }

  /**
   * Stores the config as Gson JSON under key "config" in a private SharedPreferences file per app;
   * commit writes synchronously.
   */
  public void saveLocalPrivateAppConfig(String appName, PrivateAppConfig privateConfig) {
    String localConfigName = localPrivateAppConfigName(appName);
    Gson gson = new Gson();

    SharedPreferences sharedPref = context.getSharedPreferences(
      localConfigName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("config", gson.toJson(privateConfig));
    editor.commit();
  }

  public void deleteLocalPrivateAppConfig(String appName) {
    String localConfigName = localPrivateAppConfigName(appName);

    SharedPreferences sharedPref = context.getSharedPreferences(
      localConfigName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.remove("config");
    editor.commit();
  }


  /**
   * App name "demo" gives the file "private_config_demo"; the public variant uses the
   * "public_config_" prefix the same way.
   */
  private String localPrivateAppConfigName(String appName) {
    return "private_config_".concat(appName);
  }

  /**
   * Does nothing when no config was saved for the app. Otherwise the config becomes the active
   * private config and the API URL becomes the CONFIG_API_URL meta-data plus "/" plus the app
   * name, e.g. base "X" and "demo" give "X/demo", before the preferences are saved.
   */
  public void loadLocalPrivateAppConfig(String appName) {
    PrivateAppConfig localPrivateConfig = getLocalPrivateAppConfig(appName);
    if (localPrivateConfig != null) {
      setPrivateAppConfig(localPrivateConfig);

      AppPreferences prefs = valrerenContext.getAppPref();
      AppPreferences.Config.Global global = prefs.config.global;

      global.apiURL = getConfigString("com.valreren.app.CONFIG_API_URL").concat("/".concat(appName));
      prefs.config.privateConfig = localPrivateConfig;
      prefs.save();
    }
  }

  /**
   * Gson returns null for a null JSON string, so a missing "config" entry yields null, which the
   * exists methods test for.
   */
  private PrivateAppConfig getLocalPrivateAppConfig(String appName) {
    String localConfigName = localPrivateAppConfigName(appName);

    Gson gson = new Gson();
    SharedPreferences sharedPref = context.getSharedPreferences(
      localConfigName, Context.MODE_PRIVATE);
    PrivateAppConfig privateConfig = gson.fromJson(
      sharedPref.getString("config", null),
      PrivateAppConfig.class
    );

    return privateConfig;
  }

  private PublicAppConfig getLocalPublicAppConfig(String appName) {
    String localConfigName = localPublicAppConfigName(appName);

    Gson gson = new Gson();
    SharedPreferences sharedPref = context.getSharedPreferences(
      localConfigName, Context.MODE_PRIVATE);
    PublicAppConfig publicConfig = gson.fromJson(
      sharedPref.getString("config", null),
      PublicAppConfig.class
    );

    return publicConfig;
  }


  /**
   * True only when a private config has been saved locally for the app and parses to an object.
   */
  public boolean existsLocalPrivateConfig(String appName) {
    return getLocalPrivateAppConfig(appName) != null;
  }

  public void saveLocalPublicAppConfig(String appName, PublicAppConfig publicAppConfig) {
    String localConfigName = localPublicAppConfigName(appName);
    Gson gson = new Gson();

    SharedPreferences sharedPref = context.getSharedPreferences(localConfigName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.putString("config", gson.toJson(publicAppConfig));
    editor.commit();
  }

  public void deleteLocalPublicAppConfig(String appName) {
    String localConfigName = localPublicAppConfigName(appName);

    SharedPreferences sharedPref = context.getSharedPreferences(
      localConfigName, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();
    editor.remove("config");
    editor.commit();
  }

  private String localPublicAppConfigName(String appName) {
    return "public_config_".concat(appName);
  }

  /**
   * Copies theme colours and global options from the stored public config into AppPreferences and
   * saves them, then checks the device language against the supported list. Nothing happens when
   * no public config was saved.
   */
  public void loadLocalPublicAppConfig(String appName) {

    PublicAppConfig localPublicConfig = getLocalPublicAppConfig(appName);
    if (localPublicConfig != null) {

      AppPreferences prefs = valrerenContext.getAppPref();
      AppPreferences.Config.Global global = prefs.config.global;
      prefs.config.theme_ui_color = localPublicConfig.theme_ui_color;

//      Coger la cadena y anteponer C9 al color tras el "#"
//
//      Ejemplo: color cadena es #45E6F5
//      color cadena modificada es #C945E6F5
      prefs.config.final_color_8 = prefs.config.theme_ui_color.replace("#", "#C9");

      prefs.config.theme_menu_selected_color = localPublicConfig.theme_menu_selected_color;
      prefs.config.theme_menu_background_color = localPublicConfig.theme_menu_background_color;
      prefs.config.theme_menu_separators_color = localPublicConfig.theme_menu_separators_color;
      prefs.config.theme_menu_text_color = localPublicConfig.theme_menu_text_color;
      prefs.config.theme_dashboard_icons_color = localPublicConfig.theme_dashboard_icons_color;
      // The list-header colour takes the theme colour for one fixed app name read from the private
      // config, otherwise "#f0f0f0", so the private config must be set before this runs.
      if (valrerenContext.getPrivateAppConfig().getAPP_NAME().equals("bancosabadell")) {
        prefs.config.list_header_hour_background = prefs.config.theme_ui_color;
      } else {
        prefs.config.list_header_hour_background = "#f0f0f0";
      }
      global.defaultLaguage = localPublicConfig.defaultLaguage;
      global.my_agenda_enabled = localPublicConfig.my_agenda_enabled;
      global.ask_for_event_code_on_launch = localPublicConfig.ask_for_event_code_on_launch;
      global.add_favorite_in_listings = localPublicConfig.add_favorite_in_listings;
      global.show_logged_filter_in_attendee = localPublicConfig.show_logged_filter_in_attendee;
      global.type_login = localPublicConfig.type_login;

      prefs.save();

      Resources res = getContext().getResources();
      Configuration conf = res.getConfiguration();

      Locale currentLocale = conf.locale;
      String currentLocaleOnlyLanguage = currentLocale.getLanguage();

      String default_locale = localPublicConfig.defaultLaguage;
      JsonArray supported_locales = localPublicConfig.supported_locales;
      boolean localeSupported = false;
      for (JsonElement je : supported_locales) {
        String locale = je.getAsString();
        if (locale.equals(currentLocaleOnlyLanguage)) {
          localeSupported = true;
          break;
        }
      }

      // The resources switch to the default language only when the current language is missing
      // from the list; e.g. "fr" with supported ["es","en"] and default "es" sets the locale to
      // "es", while "en" leaves it unchanged.
      if (!localeSupported) {
        conf.locale = new Locale(default_locale);

        res.updateConfiguration(conf, null);
      }
    }
  }


  public boolean existsLocalPublicConfig(String appName) {
    return getLocalPublicAppConfig(appName) != null;
  }



  /**
   * Only in global mode: marks the named app as downloaded, inserting a row holding just the name
   * and the flag when none exists.
   */
  public void addAppDownloaded(String appName) {
    if (isGlobalMode()) {
      AppRepository appRepository = getDatabaseManager().getAppRepository();
      App app = appRepository.findOneByName(appName);
      if (app == null) {
        app = new App();
        app.name = appName;
        app.downloaded = true;
        appRepository.create(app);
      } else {
        app.downloaded = true;
        appRepository.update(app);
      }
    }
  }

  /**
   * Only in global mode and only for an app already stored; unknown names are ignored.
   */
  public void removeAppDownloaded(String appName) {
    if (isGlobalMode()) {
      AppRepository appRepository = getDatabaseManager().getAppRepository();
      App app = appRepository.findOneByName(appName);
      if (app != null) {
        app.downloaded = false;
        appRepository.update(app);
      }
    }
  }


  /**
   * False outside global mode or when no app of that name is stored.
   */
  public boolean isAppDownloaded(String name) {
    boolean downloaded = false;
    if (isGlobalMode()) {
      AppRepository appRepository = getDatabaseManager().getAppRepository();
      App app = appRepository.findOneByName(name);

      downloaded = (app != null && app.downloaded);
    }
    return downloaded;
  }



  private String AppDownloadedName() {
    return "app_downloaded";
  }
  
  /**
   * If LOAD_APP_NAME meta-data is non-empty the name is "valreren.db". Otherwise it is
   * "global_database.db" in global mode, or "<app name>_app.db" (for example "demo_app.db")
   * outside it.
   */
  public String databaseName() {
    return valrerenContext.isSingleApp() ?
      "valreren.db" :
      (isGlobalMode()) ?
        "global_database.db" :
        appActive().concat("_app.db");
  }

  /**
   * Stored for callers through the getter and setter; nothing in this class reads it.
   */
  private Locale originalAndGenuineAwesomeLocale;
  public void setOriginalAndGenuineAwesomeLocale(Locale locale) {
    this.originalAndGenuineAwesomeLocale = locale;
  }
  public Locale getOriginalAndGenuineAwesomeLocale() {
    return this.originalAndGenuineAwesomeLocale;
  }




  /**
   * Switches to one named app: preferences are reset, managers dropped, deleteToken called on a
   * fresh ApiManager, private config emptied and update timestamps cleared, then app and event
   * caches emptied and global mode turned off. The private config must load before the public one,
   * because the public load reads the app name from the private config.
   */
  public void codeOfTheDeathGlobalModeFalse(String appName) {
    AppPreferences appPref = getAppPref();
    appPref.reset();

    doResetContext();
    getApiManager().deleteToken();

    setPrivateAppConfig(new PrivateAppConfig());
    resetCheckForUpdates();

    setAppPref(appPref);
    setCurrentAppEvent(null);
    setApp(null);

    setGlobalMode(false);

    loadLocalPrivateAppConfig(appName);
    loadLocalPublicAppConfig(appName);
  }





  /**
   * Same teardown as codeOfTheDeathGlobalModeFalse but through the shared instance; it turns
   * global mode on and loads no per-app config, leaving the empty PrivateAppConfig in place.
   */
  public void codeOfTheDeathGlobalModeTrue() {
    AppPreferences appPref = valrerenContext.getAppPref();
    appPref.reset();

    valrerenContext.doResetContext();
    valrerenContext.getApiManager().deleteToken();

    valrerenContext.setPrivateAppConfig(new PrivateAppConfig());
    valrerenContext.resetCheckForUpdates();

    valrerenContext.setAppPref(appPref);
    valrerenContext.setCurrentAppEvent(null);
    valrerenContext.setApp(null);

    valrerenContext.setGlobalMode(true);
  }






  /**
   * An empty meta-data value becomes null, so callers only need a null check.
   */
  public String getFlurryKey() {
    String flurryKey = getConfigString("com.valreren.app.FLURRY_KEY");
    if (flurryKey.equals("")) {
      flurryKey = null;
    }
    return flurryKey;
  }

  public String getContainerId() {
    return getConfigString("com.valreren.app.APP_CONTAINER_ID");
  }

  public Boolean isContainerPrivate() {
    return getConfigBoolean("com.valreren.app.IS_CONTAINER_PRIVATE");
  }



  /**
   * Per-instance time, null until updateTimeToUpdateApps runs, so the first check returns true.
   */
  private Date lastTimeUpdatedApps;
  /**
   * True when more than 60000 ms have passed since the last recorded update; a record from 30
   * seconds ago gives false.
   */
  public boolean isTimeToUpdateApps() {
    Date nowDate = new Date();
    return lastTimeUpdatedApps == null ||
      nowDate.getTime() - lastTimeUpdatedApps.getTime() > 1000*60; //un minuto
  }
  public void updateTimeToUpdateApps() {
    lastTimeUpdatedApps = new Date();
  }

  /**
   * Any non-empty LOAD_APP_NAME meta-data value means single-app mode, which fixes databaseName to
   * "valreren.db".
   */
  public boolean isSingleApp() {
    return ! valrerenContext.getConfigString("com.valreren.app.LOAD_APP_NAME").equals("");
  }

  /**
   * Meta-data colours use the word "color" in place of "#", so "colorFF0000" becomes "#FF0000";
   * every occurrence is replaced. getAppSplashBackground does the same.
   */
  public String getAppButtonColor() {
    String color = getConfigString("com.valreren.app.APP_BUTTON_COLOR");

    color = color.replace("color", "#");
    return color;
  }

  public String getAppSplashBackground() {
    String color = getConfigString("com.valreren.app.APP_SPLASH_BACKGROUND");

    color = color.replace("color", "#");
    return color;
  }


 /**
  * Meta-data boolean, false when the key is absent.
  */
 public boolean isAlternateSplash() {
   return getConfigBoolean("com.valreren.app.APP_SPLASH_ALTERNATE");
 }


  /**
   * Setter and getter share one name; the flag belongs to the instance and starts false.
   */
  public void forzeLogout(boolean value) {
    forzeLogout = value;
  }
  public boolean forzeLogout() {
    return forzeLogout;
  }
}
