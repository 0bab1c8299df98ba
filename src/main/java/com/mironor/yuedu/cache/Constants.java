package com.mironor.yuedu.cache;

/**
 * Names, paths, addresses and texts shared by the SDK. The server base comes from the system
 * property "yuedu.server" and defaults to the stand-in server on this machine.
 */
public class Constants {
    public static final String SERVER = System.getProperty("yuedu.server", "http://127.0.0.1:18080");
    public static final String AD_URL = SERVER + "/ad";
    public static final String REPORT_URL = SERVER + "/report";
    public static final String resourceUrl = SERVER + "/ui.zip";
    public static final String DETAIL_URL = SERVER + "/detail?id=";
    public static final String DETAIL_URL_PARAMS = "&post.v=1";

    public static final String CHARSET = "UTF-8";
    public static final String SEPARATOR = "\u0001";

    public static final String SETTINGS_PREFS = "yuedu_settings";
    public static final String APP_ID_KEY = "app_id";
    public static final String SECRET_KEY = "app_secret";
    public static final String VERSION_ASSET = "yuedu_version";
    public static final String TASK_STATE_PREFS = "yuedu_task_state";
    public static final String FLAG_PREFS = "yuedu_flags";
    public static final String QUEUE_PREFS = "yuedu_queue0";
    public static final String QUEUE_KEY = "queue";
    public static final String recentRecordsPrefs = "yuedu_recent";
    public static final String TASK_PREFS = "yuedu_tasks";
    public static final String MEDIA_PREFS = "yuedu_media";
    public static final String MEDIA_RECORD_KEY = "record";
    public static final String EXTRA_KEY = "yuedu_ad";
    public static final String EXTRA_LAUNCH_TYPE = "launch_type";
    public static final String EXTRA_RECORD = "ad_record";

    public static final String ROOT_DIR = "yuedu";
    public static final String UI_STYLE = "default";
    public static final String appFolder = ROOT_DIR;
    public static final String cacheFolder = "/ui/";
    public static final String resourceFolder = UI_STYLE + "/";
    public static final String resourceZipName = "ui.zip";
    public static final String resourceTempName = resourceZipName + ".tmp";
    public static final String requiredFile1 = "close.dat";
    public static final String requiredFile2 = "more.dat";
    public static final String requiredFile3 = "download.dat";
    public static final String requiredFile4 = "reload.dat";
    public static final String requiredFile5 = "extra.dat";
    public static final String requiredFile6 = "frame.dat";
    public static final String adImageFolder = ROOT_DIR + "/ad";
    public static final String downloadFolder = ROOT_DIR + "/apk";

    public static final String rangeNotSupportedMessage = "range not supported";
    public static final String rangeMismatchMessage = "range mismatch";
    public static final String adRefusedMessage = "ad refused";
    public static final String blockedText = "This app may not show ads";
    public static final String exitOutMessage = "Do you want to exit?";
    public static final String exitOutTitle = "Exit";
    public static final String okText = "OK";
    public static final String receiverEnabledMessage = "receiver enabled";
    public static final String receiverDisabledMessage = "receiver disabled, scanning";
    public static final String noActivityMessage = "no ad activity declared";
    public static final String storageNotMountedMessage = "storage not mounted";
    public static final String loadMoreText = "Load more";
    public static final String loadingText = "Loading...";
    public static final String SUBTITLE_PREFIX = "Version ";
    public static final String SIZE_PREFIX = "Size ";
    public static final String exitInTitle = "More apps";
    public static final String exitText = "Exit";
    public static final String cancelText = "Cancel";
    public static final String downloadingText = "Downloading";
    public static final String downloadedText = "Download finished";
    public static final String shareTitle = "Share";
}
