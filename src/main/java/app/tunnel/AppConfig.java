package app.tunnel;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.lanmelio.mizudroid.sipstack.SipStack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.log.AppCore;

/**
 * Configuration of the SIP user agent: every value the account setup reads from the settings,
 * the settings store behind those reads, logging, and the string, number and address helpers
 * the stack uses. A setting is looked up first among the values set at run time or loaded from
 * a config text, then in the app's loaded settings (AppCore.settingsMap); an empty or missing
 * value keeps the caller's default.
 */
public class AppConfig extends AudioSettings
{
	public static final String TAG = "AJVoIP";

	/** One external API hook, filled from the externapi*_url/_data/_event/_filter/_dir settings. */
	public static class ExternApi
	{
		public String url = "";
		public String data = "";
		public String event = "";
		public String filter = "";
		public int direction = -9;
	}

	public static AppConfig currentInstance;

	/** This build has no fixed provider server: the login screen and each account take their own server. */
	public static boolean advancedMode = true;
	public static int allowCallRedirect;
	public static int allowNativeLibs;
	public static boolean allowSimpleUdpEncrypt;
	public static int allowSwitchToTunnel;
	public static String alternateLocalPorts = "";
	public static int alwaysAllowLowCodec;
	public static String appName = "";
	public static int askForWhitelist;
	public static int audioBufferMode;
	public static int audioManagerMode;
	public static int audioPlayerUsage;
	public static int autoProvisioning;
	public static int autoProvisioningMode;
	public static boolean autoTransportDetect;
	public static boolean autoTransportHttp;
	public static long autoUnregister;
	public static String backupServer = "";
	public static String backupServerDomain = "";
	public static int base64Chat;
	public static int brandId;
	public static String brandName = "";
	public static int buildVariant;
	public static int canOpenLogView;
	public static int useFcm;
	public static int changeSystemSettings;
	public static String charsetBytes = "";
	public static String charsetMedia = "";
	public static String charsetSip = "UTF-8";
	public static int chatAcceptAsOk;
	public static int chatMode = 1;
	public static int checkVolumeLevel;
	public static int checkVolumeSettings;
	public static boolean configReady;
	public static String configuredUpperServer = "";
	public static String configuredUpperServer2 = "";
	public static String configUsername = "";
	public static String contactExportFtp = "";
	public static int contactSyncLevel;
	public static String currentLanguage = "";
	public static boolean debug;
	public static boolean debugFlag;
	public static boolean debugMode;
	public static String defaultProxyAddress = "";
	public static String defaultServerAddress = "";
	public static boolean desktopMode;
	public static int destroyMode;
	public static boolean devTest;
	// 0 and 2 hide messaging on a call record (CallLogDetails); the dialonlymode setting may change it
	public static int dialOnlyMode = 1;
	public static int didChangeCount;
	public static String directServerAddress = "";
	public static String directServerDomain = "";
	public static int disableSameCall = -1;
	public static int displayChat = -1;
	// the free edition: pro features need 40 or more
	public static int editionLevel = 20;
	public static int enable3pcc;
	public static int enableBlf;
	public static boolean enabledFlag;
	public static int enableMediaEnch;
	public static int enablePresence = -1;
	public static int encryptionMethod;
	public static int encryptionSeries;
	public static boolean exitRequested;
	public static long extClockDiff;
	public static int extraHeaders;
	public static String fastEncryptKey = "";
	public static int fastExit;
	public static String fcmClientId = "";
	public static String fcmGateway = "";
	public static int fcmSent;
	public static String fcmToken = "";
	public static int storedPushState;
	public static int featureLevel = 20;
	public static String fileTransferFtp = "";
	public static String fileTransferUrl = "";
	public static String fileTransferWeb = "";
	public static String fixedServerAddress = "";
	public static String followUrl = "";
	public static String forcedCallTo = "";
	public static String forcedPassword = "";
	public static String forcedPrimarySetting = "";
	public static String forcedQuaternarySetting = "";
	public static String forcedSecondarySetting = "";
	public static String forcedServerAddress = "";
	public static String forcedTertiarySetting = "";
	public static String forcedUsername = "";
	public static boolean forceHideIcon;
	public static boolean foregroundMode;
	public static boolean fromExe;
	public static String gateway = "";
	public static String gatewayAddress = "";
	public static boolean guiStarted;
	public static int handleExceptions = -1;
	public static int handleFeKey = -1;
	public static boolean hasGui = true;
	public static String pushPackageName = "";
	public static boolean hideActionBarIcon;
	public static boolean hideActionbarIcon;
	public static String httpServerAddress = "";
	public static String iE = "";
	public static int ims3gpp;
	public static int ims3gppAuthUname;
	public static int ims3gppMinPhoneLen;
	public static int ims3gppPhoneNum;
	public static int ims3gppSms;
	public static String ims3gppSmsc = "";
	public static int ims3gppSmsMultipart;
	public static int ims3gppUssd;
	public static int instanceCount;
	public static String jE = "";
	public static boolean keepAwake;
	public static int keyOffset;
	public static String knownDomain = "";
	public static String knownIp = "";
	public static int langId;
	public static String language = "";
	public static int lastHasFcm = -5;
	public static long lastPushTime;
	public static long lastUserActionTime;
	public static long lastWakeTime;
	public static String licenseId = "";
	// no licence
	public static int licenseLevel = 0;
	public static int licenseMode;
	public static boolean linMacService;
	public static boolean loadAmr;
	public static Locale locale = Locale.getDefault();
	public static boolean localeFlag;
	public static boolean logcat;
	public static boolean loggerFailed;
	public static int logQueueBoost;
	public static int logQueueSize;
	public static int logToConsole;
	public static int maxLogLevel;
	public static int minLogLevel;
	public static boolean nativeCallActive;
	public static boolean nativeCallEnabled;
	public static int nativeCallIntegration;
	public static int nB;
	public static boolean networkChanged;
	public static int normalizeNumber;
	public static int notifyChatId;
	public static int offlineChat = -1;
	public static String offlineChatText = "";
	public static int operationMode;
	public static int p2pRtp;
	public static int p2pRtpEncrypt;
	public static int p2pSignaling;
	public static String packageName = "";
	public static String passPhrase = "";
	public static String pendingConfigXml = "";
	public static boolean permissionDenied;
	public static int platformMode;
	public static String platformName = "";
	public static int portKnock = -1;
	public static int ppPhone;
	public static int ppPhoneFlags;
	public static int ppPhoneProfile;
	public static String preconfigServerAddress = "";
	public static int presenceMode;
	public static int prevConfigVersion;
	public static String productName = "";
	public static int productType;
	public static String profilePicDownloadUrl = "";
	public static String profilePicFtp = "";
	public static int provisionLevel;
	public static int provisionMode;
	public static String proxyAddress = "";
	public static int pushNotificationsDefault;
	public static boolean quietMode;
	public static int recordingLicense;
	public static int remoteHttpPort = 80;
	public static int remoteTunnelTlsPort = 443;
	public static boolean restrictedMode;
	public static Locale rootLocale = Locale.ROOT;
	public static int rtpStun;
	public static int runService = -1;
	public static int savedWsTransport = -1;
	public static int scheduledWakeup;
	public static int scheduledWakeupStarted;
	public static String sdpSessionName = "";
	public static boolean sE;
	public static int sendChatIsComposing = -1;
	public static int sendSessionProgress;
	public static int separateChatDialog;
	public static String serverAddress = "";
	public static String serverAddressOrig = "";
	public static String serverSalt = "";
	public static int serverType;
	public static String serviceClassName = "";
	public static boolean serviceMode;
	public static int showServerInput;
	public static int shutdownHook;
	public static String sipProto = "";
	public static boolean speaking;
	public static String ssidCode = "";
	public static int ssidCodeMatched;
	public static String ssidValue = "";
	public static int streamingLicense;
	public static String stunServer = "";
	public static String stunServer2 = "";
	public static boolean subsEnabled;
	public static int systemExit;
	public static boolean systemOut;
	public static String systemUsername = "";
	public static int textMessaging;
	public static int themeMode;
	public static int tlsMode;
	public static boolean traceEnabled;
	public static int tunnelEncryption;
	public static boolean tunnelingEnabled;
	public static String tunnelServerAddress = "";
	public static boolean udpPermissionNeeded;
	public static boolean uiVisible;
	public static int upnpNat;
	public static String upperProxy = "";
	public static String upperServerDomain = "";
	public static String upperServerIp = "";
	public static int upperServerLevel;
	public static String upperServerList = "";
	public static int upperServerTransport;
	public static String urlReplaceFrom = "";
	public static String urlReplaceTo = "";
	public static boolean useAlternateServer;
	public static int useCommDevice;
	public static boolean useDirectAccess;
	public static int useLoggerThread = 1;
	public static String userAgent = "";
	public static int useTunneling;
	public static int variantId;
	public static boolean verbose;
	public static String voicemailNumber = "";
	public static int volumeCheckLevel;
	public static int waveHeaderLen = 44;
	public static boolean webMode;
	public static String webPhoneAppUrl = "";
	public static String webphoneForVideoUrl = "";
	public static String webrtcServerAddress = "";
	public static boolean winSdk;
	public static int wpapiForceTls;
	public static int wsMode;
	public static int wsTransport;
	public static int wsTransportLimit;
	public static int wsTransportOption;

	public String acceptHeader = "";
	public int acceptHoldChange;
	public int acceptSettingsFromSip;
	public int acceptSrvExpire;
	public String acceptText = "";
	public int accountCount;
	public int accountMode;
	public int ackForAuthRequest;
	public int activeCalls;
	public int activeTransport;
	public String activeUsername = "";
	public float actualRegisterExpiresDiv = 2f;
	public long actualRegisterExpiresVal;
	public int addContactToRoute;
	public int aec;
	public int aecCalculated;
	public int aecFast;
	public int aecFastManual;
	public int aecFilterLength;
	public int aecNative;
	public int aecOriginal;
	public int aecRecBuffCount;
	public String aecType = "";
	public int aecVolume;
	public int aecVolumeChange;
	public int agc;
	public int agcFast;
	public int agcHardware;
	public int agcLevel;
	public int alawCodec;
	public int allCallCount;
	public int allowEcho;
	public String allowEventsHeader = "";
	public int allowFirstDrop;
	public boolean allowHttpUserInteraction;
	public String allowList = "";
	public int allowMultiple;
	public int allowRecall;
	public int allowRecordRouteComma;
	public int allowReinit;
	public int allowReplace;
	public int allowRuntimeCodecChange;
	public boolean allowServerOverride;
	public int allowShortPackets;
	public int allowSpeedup;
	public boolean allowTransferNotConnectedCalls;
	public int allowVendorServices;
	public int allSuccCallCount;
	public int altExternPublicIp;
	public int answerWithAllCodec;
	public String apiKey = "";
	public String appInfo = "";
	public int aqTest;
	public String archive = "";
	public int aSpeakerMode;
	public int asyncAudioOpen;
	public int asyncFileSave;
	public int audioBufferLength;
	public int audioDeviceHash;
	public int audioDeviceHash2;
	public String audioDeviceIn = "";
	public String audioDeviceOut = "";
	public String audioDeviceRing = "";
	public boolean audioEnabled = true;
	public int audioPlayer;
	public int audioPlayThread;
	public int audioPlayThread2;
	public int audioQueueMaxSize;
	public int audioRecorder;
	public int audioRecThread;
	public int authType;
	public int autoAcceptDelay;
	public String autoAcceptHeader = "";
	public int autoAcceptPresenceRequests;
	public boolean autoAnswer;
	public int autoCfgSave;
	public int autoDisableCodec;
	public String autoForwardReason = "";
	public int autoGainLevel;
	public int autoHold;
	public int autoIgnore;
	public int autoMute;
	public int autoRegisterExtra;
	public int autoRejectDiscCode;
	public boolean autoServerSelect;
	public boolean autoStart;
	public boolean autoTransportProxyConnect;
	public boolean autoTransportRemoteProxyConnect;
	public boolean autoTransportRemoteTunnel;
	public boolean autoTransportTcpDirect;
	public boolean autoTransportTcpDirect2;
	public boolean autoTransportTcpProxy;
	public boolean autoTransportTcpProxySocks;
	public boolean autoTransportTcpRemoteProxySocks;
	public boolean autoTransportTls;
	public boolean autoTransportUdp;
	public int autoTransportUdpPacketLoss1;
	public int autoTransportUdpPacketLoss2;
	public int autoUnregisterExtra;
	public int autoUseBluetooth;
	public String bargeInHeader = "";
	public int beepFrequency;
	public int beepOnConnect;
	public int beepOnIncoming;
	public int beepType;
	public String bindIp = "";
	public int bindToLocalIp;
	public int bitrateBps;
	public int bitrateHint;
	public String blacklist = "";
	public String blfUserList = "";
	public int blockMode;
	public int blockRejectCode;
	public String brandDomain = "";
	public int callerIdDisplay;
	public String callForwardAlways = "";
	public int callForwardCode;
	public String callForwardOnBusy = "";
	public String callForwardOnNoAnswer = "";
	public int callForwardOnNoAnswerTimeout;
	public String callForwardTarget = "";
	public int callReceiver;
	public int callRetryOnReject;
	public int callTimeout;
	public int canCloseAudioLine;
	public int canLoadG729;
	public int canLoadGsm;
	public boolean canTransportSwitch;
	public boolean canTryUdpDirectEp;
	public int canUseUdpNotifications;
	public boolean changeAudioDevImmediate;
	public int changeCodecForConf;
	public int changeSpToRing;
	public boolean checkHeadset;
	public int checkIfSdpReceived;
	public int checkLastSdpConnect;
	public int checkMicrophone;
	public int checkMultiARecords;
	public int checkNativeCall;
	public int checkPermissions;
	public int checkSrvRecords;
	public int checkSubscriptionState;
	public int checkSystemHttpProxy;
	public int checkTargetBranch;
	public int checkViaAddress;
	public int ciscoTest;
	public int clearCredentialsOnUnreg;
	public String clientCertPassword = "";
	public String clientCertPath = "";
	public int codecFrameCount;
	public boolean codecRetry;
	public boolean commitOnLoad = true;
	public int conferenceAddAllLines;
	public int conferenceTrackLines;
	public String configFileName = "";
	public String configFileNameEx = "";
	public int configLevel;
	public int connectTime;
	public int contactAddress;
	public int contactAddressFailback;
	public int contactAddressTransport;
	public String continuousCallTo = "";
	public int counter;
	public boolean cpuAlwaysPartialLock;
	public boolean cpuPartialLock;
	public int cpuSpeed;
	public int credentialState;
	public boolean cropIpv6Scope;
	public int currentCfgVersion = 1;
	public int currentMediaEncryption;
	public String customSdpField = "";
	public String customSdpMediaField = "";
	public String customSipHeader = "";
	public int debugStreaming;
	public String defaultHost = "";
	public long defaultRegisterInterval = 3600L;
	public int defMute;
	public int defPtt;
	public int defSetHolded;
	public int defSetHoldedVideo;
	public int defSetMuted;
	public int denoise;
	public int denoiseHardware;
	public int denoiseLevel;
	public int detectDtmf;
	public int detectLanPeers;
	public String deviceAddress = "";
	public int disableLocalhostQuery;
	public int disableNagle;
	public int disableOnHighLoad;
	public int disableTransferRequests;
	public int disableWbForPstn;
	public int disableWbOnMac;
	public int disableWriteToDesktop;
	public int discCode;
	public int discMode;
	public int disconIncomingRefer;
	public int disconTransfer;
	public int disconUnregister;
	public boolean displayDisplayName;
	public boolean displaySipUsername;
	public int diversion;
	public String dndExceptions = "";
	public int dnsCanFailover;
	public int dnsLookup;
	public int dnsRecordTimeout;
	public int doubleSendRtp;
	public int dropDuplicatePackets;
	public int dtmfDuration = 160;
	public int dtmfMode;
	public int dtmfPayload = 101;
	public int dtmfWait;
	public int dtxMode;
	public int ed137;
	public int ed137RtpTimeout;
	public String email = "";
	public boolean enableAecOnMac;
	public int enableAudioStreams;
	public int enableAutoAccept;
	public int enableDirectCalls;
	public boolean enableIpv6;
	public int enableNoMicVoiceWarning;
	public boolean enablePrack;
	public int enablePresenceSip;
	public boolean enableRtcp;
	public int enableTransferToOtherDomains;
	public int encryptMode;
	public int encV2ProxyMode;
	public int encV2TMode;
	public int errorCount;
	public int eventLogLevel = 5;
	public int events;
	public String exContactList = "";
	public int exitMethod;
	public String exitUrl = "";
	public int extCheckLocalIp;
	public String extraRegisterAccounts = "";
	public boolean fastEncrypt;
	public int fastEncryptHash;
	public String favLocalIp = "";
	public int favorizeContactAddr;
	public int fecMode;
	public String fineTuneHistory = "";
	public int fixTheContactPort;
	public int focusAudio;
	public int forceAuto;
	/** Opus settings that override the codec's own choice; -1 leaves it. */
	public int forceBitrateKbps = -1;
	public int forceComplexity = -1;
	public int forceGc;
	public int forceLossPercent = -1;
	public int forceReregister;
	public int forceSampleRate = -1;
	public int forceSingleAudioStream;
	public int forceVad;
	public int forceWifi;
	public String ftpAddr = "";
	public String ftpAutoProvisioning = "";
	public String ftpContacts = "";
	public int g7221Bitrate;
	public int g7221Codec;
	public int g7221Payload = 102;
	public int g7221UwbBitrate;
	public int g7221UwbCodec;
	public int g7221UwbPayload = 103;
	public int g729Codec;
	public int g729LoadState;
	public int geolocation;
	public int getSockLocalIp;
	public int gsmCodec;
	public int gsmLoadState;
	public boolean handleAppletStop;
	public int handleSipAlg;
	public int hardwareMedia;
	public boolean hasAudio = true;
	public int hasCall;
	public boolean hasConference;
	public boolean hasConnect;
	public boolean hasHold;
	public boolean hasIpv4 = true;
	public boolean hasLastUserFlag;
	public boolean hasLogo;
	public boolean hasMute;
	public boolean hasRedial;
	public int hasVolume;
	public int hideAutoCalls;
	public boolean hideUsernamePwdInput;
	public int holdExplicit;
	public int holdOnTransfer;
	public int holdType;
	public int honorAirplane;
	public int honorDataSaver;
	public int honorDnd;
	public String httpAddr = "";
	public int httpContentLength;
	public int httpMode;
	public int httpRecStreaming;
	public long httpSessionTimeout;
	public int httpUploadMode;
	public long idleSeconds;
	public long idleTimeout = 120000L;
	public int ignorePrevHoldState;
	public int ilbcCodec;
	public int ilbcPayload = 97;
	public boolean inCall;
	public int incCodecFrameCount;
	public int incCodecFrameCountHttp;
	public int incomingCallAlert;
	public int incomingCallPopup;
	public int incomingLevelCount;
	public int incomingLevelMax;
	public int incomingLevelSum;
	public boolean incomingLevelUpdated;
	public boolean increasePriority;
	public int incRtpPort;
	public int inet;
	public String infoContentType = "";
	public boolean initDone;
	public int initialPolling;
	public int initState;
	public int inverseTransfer;
	public long invisibleSince;
	public boolean invRecordRoute;
	public boolean ipv4Only;
	public boolean ipv6Only;
	public boolean ipvDualStack;
	public int ipvMode = 2;
	public int jitterSize = 3;
	public int jobHour = -1;
	public int jobMinute = -1;
	public String jobTime = "";
	public int jsAsyncSend;
	public int k9;
	public int keepAliveInterval;
	public int keepDeviceAwakeInCall;
	public int keepOldCustomValues;
	public int keepRecFiles;
	public int keepVideoSdpOnHold;
	public String keyStoreType = "";
	public long lastActivityTime;
	public String lastCallDetails = "";
	public int lastCodecUsed;
	public long lastDelayTime;
	public int lastEpVoiceRecording;
	public int lastError;
	public long lastNetworkChange;
	public int lastNetworkChangeTime;
	public long lastNetworkErrorTime;
	public String lastOperatorCode = "";
	public int lastOpusRate;
	public long lastReceiveTime;
	public long lastRegisterTime;
	public long lastSendTime;
	public int levelOffset;
	public String licenseContact = "";
	public String licenseHint = "";
	public String licenseMessage = "";
	public String lineSeparator = "\r\n";
	public boolean listenOnIpv6;
	public int loadContacts;
	public int loadRetries;
	public int localAddrFromSock;
	public String localSdpIp = "";
	public int localSdpPort;
	public String logPath = "";
	public int logPolling;
	public int logToFile;
	public int logVerbosity = 2;
	public int mainLogicWaitMultiplier;
	public int mainTimer;
	public long maxCallDuration = 64800000L;
	public int maxForwards = 70;
	public int maxJitterPackets;
	public int maxLines = 4;
	public int maxLinesEx;
	public long maxLogSize;
	public int maxMaxSipMessageSize;
	public int maxSigStreams;
	public int maxSimCalls;
	public int maxSipMessageSize;
	public int maxVoiceRecDiff;
	public String md5Auth = "";
	public String md5AuthUsername = "";
	public String mediaEnchExt = "";
	public int mediaEncryption;
	public int mediaOpenRst;
	public long mediaOpenTimeout;
	public int mediaTimeout;
	public long mediaTimeoutNotify;
	public int mediaTos;
	public boolean multilineGui;
	public int multipleRtp;
	public int multipleSigStreams;
	public int musicOnHold;
	public String musicOnHoldFile = "";
	public boolean mustConnect;
	public int muteOnHold;
	public long N1;
	public int n2;
	public int nativeAudioOffAt;
	public int natOpenPackets;
	public int natOpenPacketsAlways;
	public int natOpenPacketType;
	public boolean needUnregister;
	public boolean networkCheckEnabled = true;
	public InternetCheckThread internetCheck;
	public int networkChecks;
	public String networkChecksDomain = "";
	public int networkSpeed;
	public int networkState;
	public int networkUnreachable;
	public int newDialogForRefer;
	public String nextCallId = "";
	public int noStopRing;
	public int notificationEventThread;
	public int notificationsSingleton;
	public String numRewriteRules = "";
	public String numRewriteRulesAdv = "";
	public String oldFcmAccounts = "";
	public String operatorCode = "";
	public int optimizeCodecOnConf;
	public int optionsAnswer;
	public int opusAnyRate;
	public int opusAutoBiw;
	public int opusBandwidth;
	public int opusBitrate;
	public int opusChannels = 1;
	public int opusCodec;
	public int opusComplexity;
	public int opusDtx;
	public String opusExt = "";
	public int opusFec;
	public int opusLoss;
	public boolean opusOnMac32bit;
	public int opusPayload = 106;
	public int opusPriority;
	public int opusReopenCount;
	public int opusReopenRate;
	public int opusSampleRate;
	public int opusSwbCodec;
	public int opusSwbPayload = 108;
	public int opusSwbPriority;
	public int opusUwbCodec;
	public int opusUwbPayload = 109;
	public int opusUwbPriority;
	public int opusVbr;
	public int opusWbCodec;
	public int opusWbPayload = 107;
	public int opusWbPriority;
	public int outgoingLevelCount;
	public int outgoingLevelMax;
	public int outgoingLevelSum;
	public boolean outgoingLevelUpdated;
	public byte packetKey1;
	public byte packetKey2;
	public byte packetKey3;
	public byte packetKey4;
	public byte packetMarker;
	public String pAssertedIdentity = "";
	public String password = "";
	public int passwordEncoding;
	public int passwordState;
	public int pastMaxCallCount;
	public String pathSeparator = "/";
	public int pcmaEncMode;
	public int perCallLevelStats;
	public int permissiveSrtpDecode;
	public boolean playAlwaysActive;
	public int playbackStreamFormat;
	public int playDisc;
	public int playDtmfSound;
	public int playRing;
	public int playSideAec;
	public int plc;
	public boolean plcActive;
	public boolean plcEnabled;
	public int polling;
	public boolean preferCompact;
	public int preferIpv;
	public String pReferredIdentity = "";
	public boolean preferUserSettings;
	public int preinitWinAudio;
	public boolean premiumFeature;
	public String presence = "";
	public long presenceExpire = 3600L;
	public String presenceUserList = "";
	public String presetCallTo = "";
	public String presetPassword = "";
	public String presetUsername = "";
	public String privacy = "";
	public int processMutedRtp;
	public boolean proFeature;
	public String profileStatusText = "";
	public int proOption;
	public String provisionedServer = "";
	public int provisioningDisabled;
	public String provisioningKey = "";
	public int provisioningLevel;
	public int proximitySensor;
	public String proxyAuthHeader = "";
	public boolean proxyEnabled;
	public String proxyHostSetting = "";
	public int proxyLevel;
	public String proxyPassword = "";
	public int proxyPortSetting;
	public String proxyUser = "";
	public String proxyUsername = "";
	public int ptime = 20;
	public int pttId;
	public boolean pushForced;
	public boolean pushInitialized;
	public int pushType;
	public int pwdEncrypted;
	public int Ql;
	public int[] queueProcessTimes;
	// audio packets an encode queue may hold
	public int queueSizeLimit = 100;
	public int R;
	public boolean randomStartDelay;
	public boolean randomTrafficClass;
	public String rDeviceId = "";
	public boolean ready;
	public String realm = "";
	public int realtimePlayback;
	public int recAudioBuffers;
	public int recAudioMode;
	public int reconnectCount;
	public boolean reconnectNotify;
	public int reconnectOnNoKeepAlive;
	public boolean recordAlwaysActive;
	public int refreshMixers;
	public boolean registeredOk;
	public long registerInterval = 3600L;
	public int registerMode;
	public int rejectAction;
	public int rejectCallsFromUnknown;
	public int rejectCallTo;
	public boolean rejectOnBusy;
	public int rejectOnPhoneBusy;
	public String rejectText = "";
	public boolean releaseAfterWidebandCheck;
	public boolean reloadPending;
	public String remotePartyId = "";
	public String remoteProxyPassword = "";
	public String remoteProxyUsername = "";
	public int remoteTcpTunnelingPort = 443;
	public int reopenCount;
	public int reopenWithDifferentSampleRate;
	public int replaceType;
	public int reportHighLoad;
	public int resetOnConfigChange;
	public int resetOnVersionChange;
	public boolean resetReconnectDelay;
	public int retry;
	public int ringCode;
	public int ringInCall;
	public long ringTimeout;
	public String ringtone = "";
	public String ringtoneOut = "";
	public String rk = "";
	public int Rl;
	public int rrOrder;
	public String rtpExtraHeader = "";
	public int rtpExtraHeaderNotify;
	public int rtpExtraHeaderProfile;
	public long rtpKeepAliveInterval;
	public long rtpKeepAliveMultiplier;
	public int rtpPort;
	public int rtpStat;
	public int saveDnsResults;
	public int searchForLocalAddress;
	public int secondaryStatus;
	public int secureMode;
	public int sendBlockNotifications;
	public int sendEarlyAck;
	public int sendEarlyDtmf;
	public int sendEarlyMedia;
	public int sendFailState;
	public int sendHighLoadNotifications;
	public byte sendKey;
	public boolean sendMac;
	public int sendMediaDir;
	public int sendMediaFrom;
	public int sendMediaInConf;
	public int sendMediaInTo;
	public int sendMediaLine;
	public int sendMediaMarks;
	public int sendMediaMode;
	public int sendMediaMtype;
	public int sendMediaOutTo;
	public int sendMediaSeq;
	public String sendMediaToIp = "";
	public int sendMediaType;
	public int sendRegisterNotifications;
	public boolean sendRegistrationEvent;
	public int sendReinviteOnNoAudio;
	public int sendRtpOnDisabled;
	public int sendRtpOnFailed;
	public boolean sendRtpOnMuted;
	public int sendSessionId;
	public String sendSipLine = "";
	public boolean sendWarningsMuted;
	public int separateAudioPlayerForEp;
	public boolean serverActive;
	public String serverApiKey = "";
	public String serverApiUrl = "";
	public CallSession2 serverSettings;
	public int sessionId;
	public String sessionKey = "";
	public String sessionName = "";
	public String sessionTag = "";
	public int setFinalCodec;
	public int setInstanceId;
	public int setQos;
	public int setRinstance;
	public int setRoutePath;
	public int setServerFromTarget;
	public String shortUserDir = "";
	public boolean showToasts;
	public int sigTos;
	public int silenceSupress = -1;
	public int silenceSupressFast;
	public int silenceSupressForce;
	public int singleAudioStream;
	public boolean singleInstance;
	public String sipDomain = "";
	public int sipMsgNotifications;
	public int siprecSrc;
	public int siprecSrcStart;
	public int siprecSrs;
	public int siprecSrsHide;
	public String siprecSrsUri = "";
	public String sipUui = "";
	public boolean skipAudioDevFail;
	public boolean Sl;
	public int speakerMode;
	public int speakerphoneOutput;
	public int speakerphonePlayer;
	public int speexCodec;
	public int speexPayload = 98;
	public int speexPriority;
	public int speexUwbCodec;
	public int speexUwbPayload = 100;
	public int speexUwbPriority;
	public int speexWbCodec;
	public int speexWbPayload = 99;
	public int speexWbPriority;
	public String srtpSuite = "";
	public int srvAllWeight;
	public boolean stackActive;
	public int startMode;
	public boolean startRecordingFirst;
	public int startSipStack;
	public int statA;
	public int statB;
	public int statC;
	public int statD;
	public int stateCode;
	public int statJitterAll;
	public int statJitterStart;
	public int stats;
	public int stats2;
	public boolean stereo;
	public boolean stereoMode;
	public int stopRingBeforePlay;
	public String storageDir = "";
	public int streamSoundIsRtp;
	public int strictAudioCheck;
	public boolean strictIp;
	public int strictSrtp;
	public int strictSsrc;
	public int stunNotOkCount;
	public int stunNotOkCount2;
	public int stunNotOkCount3;
	public int subCount;
	public int subFail1;
	public int subFail2;
	public int subMax;
	public int subOk;
	public int subscribeForTransfer;
	public int subsFails;
	public String supportList = "";
	public boolean suppressReceiveErrors;
	public int syncIncomingSignaling;
	public int syncVoiceRec;
	public int systemBeepType;
	public Proxy systemProxy;
	public int targetCanBeRawAddress;
	public int tcpNoDelay;
	public String techPrefix = "";
	public int throughputBytes;
	public long throughputTest;
	public int timer = 10;
	public int timer2 = 10;
	public int timer3 = 10;
	public String tlsClientCertFile = "";
	public String tlsClientCertPass = "";
	public String tlsClientCertType = "";
	public String tlsContext = "";
	public int tlsInitScore;
	public int tlsPolicy;
	public String tlsProtocolSetting = "";
	public int tlsSecurityLevel = 2;
	public String tlsVersion = "";
	public int tonePlayerMode;
	public int trafficClass;
	public int transferDelay;
	public int transferType;
	public int transferWithReplace;
	public int translateMode;
	public int transport;
	public int transportMode;
	public int transportType;
	public String tunnelAddress = "";
	public int tunneledCallCount;
	public int tunnelPort;
	public int udpConnect;
	public int udpReadTimeout;
	public int ulawCodec;
	public int unbindBeforeReregister;
	public int unholdOnTransfer;
	public boolean unlockPhone;
	public int unregExtraAccounts;
	public int uploadRetry;
	public String upperServer = "";
	public String upperServerAddress = "";
	public boolean useAudioDevicePlayback;
	public boolean useAudioDeviceRecord;
	public int useG7221;
	public int useG7221Uwb;
	public int useG729;
	public int useGsm;
	public int useH261;
	public int useH263;
	public int useH264;
	public int useH265;
	public int useHttpProxy;
	public int useIlbc;
	public int useLastRecvFrameCount;
	public int useMpeg1;
	public int useMpeg2;
	public int useMpeg4;
	public int useNativeAudio;
	public int useNativeAudioTurnedOffAt;
	public int useOpus;
	public int useOpusNb;
	public int useOpusSwb;
	public int useOpusUwb;
	public int usePcma;
	public int usePcmu;
	public String userDir = "";
	public String userDirCopy = "";
	public int userDirType;
	public int useRoutingApi;
	public int useRport;
	public int userRejectDiscCode;
	public int useServerDomainForRefer;
	public int useSpeex;
	public int useSpeexUwb;
	public int useSpeexWb;
	public int useTheora;
	public int useVp8;
	public int useVp9;
	public int vad;
	public int vadByLine;
	public int vadStat;
	public long vadStatInterval;
	public int vbrMode;
	public int verboseLevel = 2;
	public int vibrate;
	public int vibrateOnCall;
	public int videoPortFfmpegSendTo;
	public int videoPortFfplayListen;
	public int voicemail;
	public int voicemailCount;
	public int voicemailFailed;
	public int voiceRecFilename;
	public String voiceRecFilenamePrefix = "";
	public int voiceRecFormat;
	public String voiceRecFtpAddr = "";
	public String voiceRecHttpAddr = "";
	public int voiceRecording;
	public int voiceRecordingBuff;
	public int voiceRecordingUploadSec;
	public int volumeIcons;
	public int waitForClose;
	public int waitForMediaEnch;
	public int waitForStun;
	public int waitForTransferNotify;
	public long waitForUnregister;
	public boolean wakeUpRequested;
	public boolean wasConnected;
	public int webphoneToJsMode;
	public String whitelist = "";
	public int Wl = 2;
	public int wpapiCache;
	public int wpapiConnectPort;
	public String wpapiConnectToAddress = "";
	public String wpapiListenIp = "";
	public int wpapiListenPort;
	public int wpapiListenPortTls;
	public int wpapiUdpListenPort;
	public int wpFlag;
	public String wpNotificationPrefix = "";
	public int wpPort = 18422;
	public int wpPort2 = 18422;
	public int wpPort3 = 18421;
	public int wrongPubRegDetected;
	public String wsServerMarker = "";

	public Context context;
	public SipStack sipStack;
	public final HashMap<String, String> params = new HashMap<String, String>();
	public final HashMap<Integer, ExternApi> externApis = new HashMap<Integer, ExternApi>();
	public final List<String> searchPaths = new ArrayList<String>();
	public LogWriteThread logWriter;
	private final Random random = new Random();

	public AppConfig(Context context, SipStack sipStack)
	{
		this.context = context;
		this.sipStack = sipStack;
	}

	/** Built by the account setup from its context and data directory. */
	public AppConfig(Object appContext, Object dataDir)
	{
		if (appContext instanceof Context) this.context = (Context) appContext;
		if (dataDir != null) {
			userDir = String.valueOf(dataDir);
			userDirCopy = userDir;
		}
	}

	/** Binds the stack session that owns this configuration. */
	public void i0(CallSession2 session)
	{
		serverSettings = session;
	}

	public void attachLogger(CallSession2 session)
	{
		serverSettings = session;
	}

	public static AppConfig getDefault()
	{
		if (currentInstance == null) currentInstance = new AppConfig((Context) null, (SipStack) null);
		return currentInstance;
	}


	public static AppConfig getLogger()
	{
		return getDefault();
	}

	public static AppConfig x4()
	{
		return getDefault();
	}

	// ---- settings store ----

	/** The stored value of a setting, or null when it is missing or empty. */
	public String readValue(String key)
	{
		if (key == null) return null;
		String k = key.toLowerCase(Locale.ROOT);
		String v;
		synchronized (params) {
			v = params.get(k);
		}
		if (v == null) {
			try {
				HashMap<String, List<String>> map = AppCore.settingsMap;
				List<String> list = map == null ? null : map.get(k);
				if (list != null && list.size() > 0) v = list.get(0);
			} catch (Throwable t) {
				v = null;
			}
		}
		if (v == null || v.length() < 1) return null;
		return v;
	}

	public String getString(String key, String def)
	{
		String v = readValue(key);
		return v != null ? v : def;
	}

	public String getStringDefault(String key, String def)
	{
		return getString(key, def);
	}

	public String getStringSetting(String key, String def)
	{
		return getString(key, def);
	}


	public String getParameter(String key, String def)
	{
		return getString(key, def);
	}

	public String getStringOr(String key, String def)
	{
		return getString(key, def);
	}

	public String readStringParam(String key, String def)
	{
		return getString(key, def);
	}


	public String getStoredSetting(String key)
	{
		return getString(key, "");
	}

	public String getStringValue(String key)
	{
		return getString(key, "");
	}

	public String readParam(String key)
	{
		return getString(key, "");
	}

	public int getInt(String key, int def)
	{
		return parseInt(readValue(key), def);
	}


	public int getIntValue(String key, int def)
	{
		return getInt(key, def);
	}

	public int readIntParam(String key, int def)
	{
		return getInt(key, def);
	}

	public int getSettingInt(String key, int def)
	{
		return getInt(key, def);
	}

	public long getLong(String key, long def)
	{
		String v = readValue(key);
		if (v == null) return def;
		try {
			return Long.parseLong(v.trim());
		} catch (Throwable t) {
			return def;
		}
	}

	public int getLong(String key, int def)
	{
		return (int) getLong(key, (long) def);
	}

	public long getLongValue(String key, long def)
	{
		return getLong(key, def);
	}

	public boolean getBoolean(String key, boolean def)
	{
		return parseBool(readValue(key), def);
	}

	public boolean getBoolValue(String key, boolean def)
	{
		return getBoolean(key, def);
	}

	public boolean getBoolSetting(String key, boolean def)
	{
		return getBoolean(key, def);
	}

	/** true/yes/on or a number above 0 is true; false/no/off or a number of 0 or below is false. */
	public boolean parseBool(String value, boolean def)
	{
		if (value == null) return def;
		String v = value.trim().toLowerCase(Locale.ROOT);
		if (v.equals("true") || v.equals("yes") || v.equals("on")) return true;
		if (v.equals("false") || v.equals("no") || v.equals("off")) return false;
		try {
			return Integer.parseInt(v) > 0;
		} catch (Throwable t) {
			return def;
		}
	}

	public boolean parseBoolean(String value, boolean def)
	{
		return parseBool(value, def);
	}

	/** Keeps the value for this run and hands it to the app's settings, which save it. */
	public void saveSetting(String key, String value)
	{
		if (key == null) return;
		String k = key.toLowerCase(Locale.ROOT);
		String v = value == null ? "" : value;
		synchronized (params) {
			params.put(k, v);
		}
		try {
			AppCore.getInstance().setSetting(k, v);
		} catch (Throwable t) {
			logException(3, "config save " + k, t);
		}
	}

	public void saveSetting(String key, int value)
	{
		saveSetting(key, Integer.toString(value));
	}

	public void saveString(String key, String value)
	{
		saveSetting(key, value);
	}

	public void saveInt(String key, int value)
	{
		saveSetting(key, Integer.toString(value));
	}

	public void setIntValue(String key, int value)
	{
		saveSetting(key, Integer.toString(value));
	}

	public void setStat(String key, int value)
	{
		saveSetting(key, Integer.toString(value));
	}

	public void saveServerAddress(String address)
	{
		saveSetting("lastserveraddress", address);
	}

	/** Marks the settings as changed, so the service writes the settings file on its next save. */
	public void writeConfigFile()
	{
		AppCore.settingsChanged = true;
	}

	/** Reads "key=value" lines or <key>value</key> pairs into the run-time settings. */
	public void loadConfig(String text)
	{
		if (text == null || text.length() < 1) return;
		int count = 0;
		Matcher m = Pattern.compile("<([A-Za-z0-9_.\\-]+)>([^<]*)</\\1>").matcher(text);
		synchronized (params) {
			while (m.find()) {
				params.put(m.group(1).toLowerCase(Locale.ROOT), m.group(2).trim());
				count++;
			}
			if (count == 0) {
				for (String line : text.split("[\r\n]+")) {
					int eq = line.indexOf('=');
					if (eq > 0 && !line.trim().startsWith("#")) {
						params.put(line.substring(0, eq).trim().toLowerCase(Locale.ROOT), line.substring(eq + 1).trim());
						count++;
					}
				}
			}
		}
		if (count > 0) reloadPending = true;
		log(5, "EVENT, config loaded with " + Integer.toString(count) + " values", false);
	}

	/** Reloads the config file (configFileName, looked up in the user directory and the search paths). */
	public void reloadConfig()
	{
		if (configFileName.length() < 1) return;
		File file = new File(configFileName);
		if (!file.isAbsolute()) {
			List<String> dirs = new ArrayList<String>();
			dirs.add(userDir);
			dirs.addAll(searchPaths);
			for (String dir : dirs) {
				if (dir.length() > 0 && new File(dir, configFileName).isFile()) {
					file = new File(dir, configFileName);
					break;
				}
			}
		}
		if (!file.isFile()) return;
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = reader.readLine()) != null) sb.append(line).append('\n');
			} finally {
				reader.close();
			}
		} catch (Throwable t) {
			logException(3, "config read " + file.getPath(), t);
			return;
		}
		loadConfig(sb.toString());
	}

	/** Brings the log level aliases in line with logLevel, kept within minLogLevel..maxLogLevel. */
	public void reloadPrefs()
	{
		if (maxLogLevel > 0 && logLevel > maxLogLevel) logLevel = maxLogLevel;
		if (minLogLevel > 0 && logLevel < minLogLevel) logLevel = minLogLevel;
		Wl = logLevel;
		logVerbosity = logLevel;
		traceLevel = logLevel;
		verboseLevel = logLevel;
	}

	/** On service platforms the API connect port comes from "wpapiconnectport". */
	public void refreshPort()
	{
		wpPort3 = getInt("wpapiconnectport", wpPort3);
	}

	public ExternApi getExternApi(int index)
	{
		ExternApi api = externApis.get(index);
		if (api == null) {
			api = new ExternApi();
			externApis.put(index, api);
		}
		return api;
	}

	public void addSearchPath(String path)
	{
		if (path != null && path.length() > 0 && !searchPaths.contains(path)) searchPaths.add(path);
	}

	/** The companion file of a config file: "phone.cfg" gives "phone_ex.cfg". */
	public String defaultConfigFile(String name)
	{
		if (name == null || name.length() < 1) return "";
		int dot = name.lastIndexOf('.');
		if (dot <= name.lastIndexOf('/') || dot <= name.lastIndexOf('\\')) return name + "_ex";
		return name.substring(0, dot) + "_ex" + name.substring(dot);
	}

	/** Expands a leading "~" to the user home, or to the user directory when no home is set. */
	public String expandPath(String path)
	{
		if (path == null) return "";
		if (path.startsWith("~")) {
			String home = System.getProperty("user.home", "");
			if (home.length() < 1) home = userDir;
			return home + path.substring(1);
		}
		return path;
	}

	/** Trims blanks and enclosing quotes and drops a trailing path separator. */
	public String trimPath(String path)
	{
		if (path == null) return "";
		String p = path.trim();
		if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\"")) p = p.substring(1, p.length() - 1).trim();
		while (p.length() > 1 && (p.endsWith("/") || p.endsWith("\\"))) p = p.substring(0, p.length() - 1);
		return p;
	}

	public String normalizeValue(String value)
	{
		return value == null ? "" : value.trim();
	}

	public String toOperatorCode(String server)
	{
		return server == null ? "" : server.trim().toLowerCase(Locale.ROOT);
	}

	/** A key part made of lower case letters, digits and '_'. */
	public String toKeySuffix(String text)
	{
		if (text == null) return "";
		return text.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
	}

	/** Hidden texts are handed on as they are; nothing is decoded here. */
	public String decrypt(String text)
	{
		return text;
	}

	public String decodeCredential(String text)
	{
		return text == null ? "" : text;
	}

	public String decodePassword(String text)
	{
		return text == null ? "" : text;
	}

	public void setLanguage(String lang)
	{
		if (lang == null) return;
		language = lang.trim();
		currentLanguage = language;
		langId = language.length() > 0 ? 1 : 0;
	}

	public void setLocaleTag(String tag)
	{
		if (tag != null && tag.trim().length() > 0) locale = Locale.forLanguageTag(tag.trim().replace('_', '-'));
	}

	/** The screens are localised by the app's resources; the stack carries no extra table. */
	public String translate(String text)
	{
		return text;
	}


	/** Registered as the engine's session knows it (registeredOk is only ever cleared, by PhoneService on a restart). */
	public boolean isRegistered()
	{
		return isReady();
	}


	/** The configured CPU speed, else an estimate from the processor count. */
	public int performanceScore()
	{
		if (cpuSpeed > 0) return cpuSpeed;
		return 300 * Runtime.getRuntime().availableProcessors();
	}

	/** iLBC needs a pro licence. */
	public boolean isIlbcAllowed()
	{
		return licenseLevel >= 40;
	}

	// ---- logging ----





	public void putLog(int level, String msg)
	{
		log(level, msg, false);
	}

	public void putLog(int level, String msg, boolean urgent)
	{
		log(level, msg, urgent);
	}

	public void logMessage(int level, String msg, boolean urgent)
	{
		log(level, msg, urgent);
	}


	public void logEventWith(int level, String msg, boolean urgent)
	{
		log(level, msg, urgent);
	}


	public void ka(String msg)
	{
		log(5, "EVENT," + msg, false);
	}

	public void f9(String msg)
	{
		log(5, msg, false);
	}

	/** Trace points of the worker threads, logged at level 9. */
	public void trace(String point)
	{
		log(9, "TRACE," + point, false);
	}

	public void markPoint(String point)
	{
		trace(point);
	}



	public void logTrace(int level, String where, Throwable t)
	{
		logException(level, where, t);
	}

	public void reportError(int level, String where, Throwable t)
	{
		logException(level, where, t);
	}

	public void oa(int level, String where, Throwable t)
	{
		logException(level, where, t);
	}

	public void logWarn(int level, String where, Throwable t)
	{
		log(level, "WARNING,catch on " + where + ": " + String.valueOf(t), false);
	}




	public static void fatal(String msg)
	{
		logFatal(msg);
	}

	// ---- threads ----

	public static void registerThread(String name)
	{
		try {
			Thread.currentThread().setName(name);
		} catch (Throwable t) {
		}
	}


	public void registerWorker(String name)
	{
		registerThread(name);
	}


	public void setHighPriority(String where)
	{
		setPriority(Process.THREAD_PRIORITY_URGENT_AUDIO, where);
	}

	public void setMediumPriority(String where)
	{
		setPriority(Process.THREAD_PRIORITY_DEFAULT, where);
	}

	public void setLowPriority(String where)
	{
		setPriority(Process.THREAD_PRIORITY_BACKGROUND, where);
	}

	private void setPriority(int priority, String where)
	{
		try {
			Process.setThreadPriority(priority);
		} catch (Throwable t) {
			logWarn(5, "priority " + where, t);
		}
	}

	public static void sleep(long ms)
	{
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void sleepMs(long ms)
	{
		sleep(ms);
	}


	public static void waitMillis(int ms)
	{
		sleep(ms);
	}

	// ---- strings and numbers ----

	public static String intToString(int v)
	{
		return Integer.toString(v);
	}


	public static String intStr(int v)
	{
		return Integer.toString(v);
	}

	public static String str(int v)
	{
		return Integer.toString(v);
	}

	public static String formatInt(int v)
	{
		return Integer.toString(v);
	}

	public static String longToString(long v)
	{
		return Long.toString(v);
	}


	public static String boolString(boolean v)
	{
		return boolToString(v);
	}

	public static String boolStr(boolean v)
	{
		return boolToString(v);
	}

	public static String boolText(boolean v)
	{
		return boolToString(v);
	}

	public static String boolToText(boolean v)
	{
		return boolToString(v);
	}


	public static String s(boolean v)
	{
		return boolToString(v);
	}



	public static float parseFloat(String value, float def)
	{
		if (value == null) return def;
		try {
			return Float.parseFloat(value.trim());
		} catch (Throwable t) {
			return def;
		}
	}

	public static String inetName(int inet)
	{
		switch (inet) {
			case 1: return "ipv4";
			case 2: return "ipv6";
			case 3: return "dual";
			default: return "auto";
		}
	}

	/** preferIpv: 1 prefers IPv4, 2 prefers IPv6. */
	public static String ipPrefName(int pref)
	{
		if (pref == 1) return "ipv4";
		if (pref == 2) return "ipv6";
		return "none";
	}

	public static int hashKey(String key)
	{
		return key == null ? 0 : key.hashCode();
	}

	public static String bytesToText(byte[] data, int length)
	{
		return bytesToString(data, 0, length);
	}


	public static int countBytes(byte[] data, int length)
	{
		return data == null || length < 0 ? 0 : length;
	}

	public String replace(String text, String from, String to, boolean all)
	{
		if (text == null) return "";
		if (from == null || from.length() < 1) return text;
		if (to == null) to = "";
		if (all) return text.replace(from, to);
		int i = text.indexOf(from);
		return i < 0 ? text : text.substring(0, i) + to + text.substring(i + from.length());
	}

	public String substringBetween(String text, String start, String end, boolean ignoreCase)
	{
		if (text == null || start == null || end == null) return "";
		int i = find(text, start, ignoreCase, 0);
		if (i < 0) return "";
		i += start.length();
		int j = find(text, end, ignoreCase, i);
		return j < 0 ? "" : text.substring(i, j);
	}

	public String stripEnclosing(String text, String open, String close)
	{
		if (text == null) return "";
		String t = text.trim();
		if (t.startsWith(open) && t.endsWith(close) && t.length() >= open.length() + close.length())
			return t.substring(open.length(), t.length() - close.length());
		return t;
	}

	/** Escapes the characters that would break a comma separated notification line. */
	public String encodeField(String text)
	{
		if (text == null) return "";
		return text.replace("%", "%25").replace(",", "%2C").replace("\r", "%0D").replace("\n", "%0A");
	}

	// ---- addresses ----

	/** The host part of an address such as "sip:user@host:port;params" or "[ipv6]:port". */
	public String extractHost(String address)
	{
		if (address == null) return "";
		String a = address.trim();
		int i = a.indexOf(':');
		if (i > 0 && a.substring(0, i).matches("(?i)sips?|tel|https?|wss?")) a = a.substring(i + 1);
		while (a.startsWith("/")) a = a.substring(1);
		i = a.indexOf('@');
		if (i >= 0) a = a.substring(i + 1);
		i = a.indexOf(';');
		if (i >= 0) a = a.substring(0, i);
		i = a.indexOf('/');
		if (i >= 0) a = a.substring(0, i);
		if (a.startsWith("[")) {
			i = a.indexOf(']');
			return i > 0 ? a.substring(1, i) : a.substring(1);
		}
		if (a.indexOf(':') != a.lastIndexOf(':')) return a;
		i = a.indexOf(':');
		return i >= 0 ? a.substring(0, i) : a;
	}

	/** The port of an address, or 0 when it has none. */
	public int extractPort(String address)
	{
		if (address == null) return 0;
		String a = address.trim();
		int i = a.indexOf(':');
		if (i > 0 && a.substring(0, i).matches("(?i)sips?|tel|https?|wss?")) a = a.substring(i + 1);
		while (a.startsWith("/")) a = a.substring(1);
		i = a.indexOf('@');
		if (i >= 0) a = a.substring(i + 1);
		i = a.indexOf(';');
		if (i >= 0) a = a.substring(0, i);
		i = a.indexOf('/');
		if (i >= 0) a = a.substring(0, i);
		if (a.startsWith("[")) {
			i = a.indexOf("]:");
			return i > 0 ? parseInt(a.substring(i + 2), 0) : 0;
		}
		if (a.indexOf(':') != a.lastIndexOf(':')) return 0;
		i = a.indexOf(':');
		return i >= 0 ? parseInt(a.substring(i + 1), 0) : 0;
	}



	public String withPort(String address, int port)
	{
		if (address == null || address.length() < 1 || hasPort(address)) return address;
		int i = address.indexOf(';');
		if (i >= 0) return formatAddress(address.substring(0, i), port) + address.substring(i);
		return formatAddress(address, port);
	}

	/** The host of the setting, or of the fallback address when the setting is empty. */
	public String parseHost(String setting, String fallback)
	{
		if (setting != null && setting.trim().length() > 0) return extractHost(setting);
		return extractHost(fallback);
	}


	public String hostString(InetSocketAddress address)
	{
		return address == null ? "" : address.getHostString();
	}

	public boolean isIpAddress(String host)
	{
		if (host == null) return false;
		String h = stripEnclosing(host, "[", "]");
		if (h.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			for (String part : h.split("\\.")) if (Integer.parseInt(part) > 255) return false;
			return true;
		}
		return h.indexOf(':') >= 0 && h.matches("[0-9A-Fa-f:.]+(%[A-Za-z0-9]+)?");
	}

	public boolean isDomainName(String host)
	{
		if (host == null) return false;
		String h = host.trim();
		return h.indexOf('.') > 0 && !isIpAddress(h) && h.matches("[A-Za-z0-9_\\-.]+") && h.matches(".*[A-Za-z].*");
	}

	/** A usable server address: an IP, a dotted host name or localhost, with an optional port. */
	public boolean isValidAddress(String address)
	{
		if (address == null) return false;
		String a = address.trim();
		if (a.length() < 3 || a.indexOf(' ') >= 0) return false;
		String host = extractHost(a);
		if (host.equalsIgnoreCase("localhost")) return true;
		return isIpAddress(host) || isDomainName(host);
	}

	/** A private (site-local) or link-local address. */
	public boolean isLanAddress(String ip)
	{
		InetAddress a = literal(ip);
		if (a == null) return false;
		if (a.isSiteLocalAddress() || a.isLinkLocalAddress()) return true;
		return a instanceof Inet6Address && (a.getAddress()[0] & 0xfe) == 0xfc;
	}

	/** A resolved address that can be used as a target: not empty, wildcard or loopback. */
	public boolean isUsableAddress(String ip)
	{
		if (ip == null || ip.length() < 1) return false;
		InetAddress a = literal(ip);
		return a != null && !a.isAnyLocalAddress() && !a.isLoopbackAddress();
	}



	// ---- random and time ----


	public long randomBetween(int min, int max)
	{
		return randomInt(min, max);
	}

	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}


	public static long currentTime()
	{
		return System.currentTimeMillis();
	}

	public static long currentMillis()
	{
		return System.currentTimeMillis();
	}

	public static long timestamp()
	{
		return System.currentTimeMillis();
	}

	/** Milliseconds since boot as an int, for short intervals. */
	public static int nowMillis()
	{
		return (int) SystemClock.elapsedRealtime();
	}

	/** UTC time as yyyy-MM-dd'T'HH:mm:ss'Z'. */
	public static String getTimestamp()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---- platform ----


	public static int getApiLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int apiLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkInt()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int getSdkLevel()
	{
		return Build.VERSION.SDK_INT;
	}

	public static int sdkInt()
	{
		return Build.VERSION.SDK_INT;
	}


	public static int getOsVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/** Update-current pending intents, immutable where the platform requires it. */
	public static int getPendingIntentFlags()
	{
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
		return flags;
	}

	public static int pendingFlags()
	{
		return getPendingIntentFlags();
	}

	public static int pendingIntentFlags()
	{
		return getPendingIntentFlags();
	}

	public static String getSystemProperty(String key)
	{
		try {
			return System.getProperty(key, "");
		} catch (Throwable t) {
			return "";
		}
	}

	public static void setSystemProperty(String key, String value)
	{
		try {
			System.setProperty(key, value);
		} catch (Throwable t) {
		}
	}

	// ---- state ----

	/** The stack is busy while its current configuration has a call. */
	public static boolean isBusy()
	{
		AppConfig c = currentInstance;
		return c != null && c.isInCall();
	}

	public static boolean isProVersion()
	{
		return editionLevel >= 40;
	}

	public static boolean isRestricted()
	{
		return restrictedMode;
	}

	/** Marks the loaded configuration as applied; a debug setting turns on the app's debug mode. */
	public static void applyConfig(boolean reload)
	{
		if (debug || debugFlag) debugMode = true;
		configReady = true;
	}

	/** With changesystemsettings 0 the stack leaves the system volume and audio mode alone. */
	public static void resetSettings()
	{
		checkVolumeSettings = 0;
		checkVolumeLevel = 0;
		volumeCheckLevel = 0;
		audioManagerMode = 0;
	}

	// ---- engine state (SIP session, push, network) ----

	public boolean idle;
	public long lastAudioMillis;

	/** The stored push notification state (storedPushState: 0 off, 1 on, 2 direct only, 3 gateway only). */
	public int readPushState(boolean refresh)
	{
		if (refresh) storedPushState = getInt("pushnotifications", storedPushState);
		return storedPushState;
	}

	/** Sets and saves the push notification state; source tells who set it (5: the API). */
	public void setPushNotifications(int pushState, int source)
	{
		if (pushState < -1 || pushState > 3) return;
		if (storedPushState != pushState) log(5, "EVENT,push state " + formatInt(storedPushState) + " -> " + formatInt(pushState) + " (" + formatInt(source) + ")", false);
		storedPushState = pushState;
		saveSetting("pushnotifications", pushState);
	}

	/**
	 * How the app is reached while in the background, from the push state: 0 not at all, 1 by its
	 * own service (direct), 2 by the push gateway, 3 by both.
	 */
	public int getReachState()
	{
		switch (storedPushState) {
		case 1: return 3;
		case 2: return 1;
		case 3: return 2;
		default: return 0;
		}
	}

	/** The package name the push gateway addresses (the stored one, else this app's). */
	public String getPushPackageName(boolean refresh)
	{
		if (pushPackageName.length() > 0 && !refresh) return pushPackageName;
		return context != null ? context.getPackageName() : pushPackageName;
	}

	/** VoIP is available when the network is up and the SIP session runs. */
	public boolean isVoipReady()
	{
		return isOnline(false) && isRunning();
	}

	public boolean V7()
	{
		return idle;
	}

	/** Sets the idle state (reason: who asked); true when it changed, and with notify the change is logged. */
	public boolean ob(boolean isIdle, int reason, boolean notify)
	{
		boolean changed = idle != isIdle;
		if (notify && changed) log(5, "EVENT,idle " + boolToString(isIdle) + " (" + formatInt(reason) + ")", false);
		idle = isIdle;
		return changed;
	}

	public boolean isRunning()
	{
		return serverSettings != null && serverSettings.running;
	}

	public boolean isReady()
	{
		return serverSettings != null && serverSettings.isRegistered();
	}

	/** Incoming call waiting to be answered (a line in the ringing state 1). */
	public boolean hasIncomingInvite()
	{
		return serverSettings != null && serverSettings.q0 != null && serverSettings.q0.hasState(1, -1);
	}

	/** The internet check: true when the network came back after none; the session then registers again. */
	public boolean checkInternet(boolean first)
	{
		if (first) networkType = networkType();
		boolean back = !first && networkType < 1 && detectNetwork(false, false) > 0;
		if (back && serverSettings != null) serverSettings.r();
		return back;
	}

	/** The active network is still the one the internet check last saw. */
	public boolean isNetworkStable()
	{
		return networkType() == networkType;
	}

	/** Notes a change of the active network; the state: 0 no network, 1 a network but not registered, 2 registered through it. */
	public int detectNetwork(boolean force, boolean retry)
	{
		int type = networkType();
		if (type != networkType) {
			lastNetworkChange = SystemClock.elapsedRealtime();
			log(3, "EVENT,network changed from " + networkType + " to " + type, false);
		}
		networkType = type;
		networkState = type < 1 ? 0 : serverSettings != null && serverSettings.isRegistered() ? 2 : 1;
		return networkState;
	}

	public boolean isOnline(boolean refresh)
	{
		try {
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
			return ni != null && ni.isConnected();
		} catch (Throwable t) {
			return true;
		}
	}

	/** 0 no network, 1 mobile data, 2 wifi or wired. */
	public int getNetworkQuality()
	{
		try {
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isConnected()) return 0;
			return ni.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? 1 : 2;
		} catch (Throwable t) {
			return 1;
		}
	}

	/** Shows a status text on the phone screen. */
	public void displayStatus(String text)
	{
		if (serverSettings != null) serverSettings.setStatus(text);
		else log(1, "STATUS,-1," + text + ",", false);
	}

	/** An event line from the WebRTC browser: queued like the engine's own lines. */
	public void onWebrtcEvent(String line)
	{
		if (sipStack != null) sipStack.getQueue().onWebphoneEvent(line);
		else log(5, "EVENT,webrtc " + line, false);
	}

	/** Audio passed through a queue of a running call. */
	public void audioDetected(EncodeQueue queue, String where)
	{
		lastAudioMillis = SystemClock.elapsedRealtime();
		if (logLevel >= 9) trace(where);
	}

	public void audioProcessing(String where)
	{
		lastAudioMillis = SystemClock.elapsedRealtime();
		if (logLevel >= 9) trace(where);
	}

	/** Registration failures of the session since its last successful REGISTER. */
	public int getRegisterFailCount()
	{
		return serverSettings == null ? 0 : serverSettings.registerFailCount;
	}

	public boolean isConnected()
	{
		return isReady();
	}

	// ---- account setup helpers ----

	/** The payload type a codec (given by its negative codec id) is offered with. */
	public void setPayloadType(int payload, int codecId)
	{
		switch (codecId) {
		case -103: speexPayload = payload; break;
		case -104: speexWbPayload = payload; break;
		case -105: speexUwbPayload = payload; break;
		case -108: ilbcPayload = payload; break;
		case -109: opusPayload = payload; break;
		case -1011: opusWbPayload = payload; break;
		case -1012: opusSwbPayload = payload; break;
		case -1013: opusUwbPayload = payload; break;
		case -1014: g7221Payload = payload; break;
		case -1015: g7221UwbPayload = payload; break;
		default: return;
		}
		if (logLevel >= 5) log(5, "EVENT,payload " + formatInt(payload) + " for codec " + formatInt(codecId), false);
	}

	/** Logs an event line with its code and queues it for the phone service. */
	public void reportEvent(String line, int code)
	{
		log(3, line + " (" + formatInt(code) + ")", false);
		if (serverSettings != null) serverSettings.notifyLine(line);
	}

	/** The numbered texts have no table here; callers get an empty text. */
	public String textById(int id)
	{
		return "";
	}

	public String getConfigString(int id, boolean refresh)
	{
		return "";
	}

	public String getDebugInfo(int id)
	{
		return "";
	}

	/** The host part of an address. */
	public String getHost(String address, int id)
	{
		return extractHost(address);
	}

	public boolean isVoipEnabled()
	{
		return isVoipReady();
	}

	public boolean isCallIncoming()
	{
		return hasIncomingInvite();
	}

	/** The daily job time from jobHour/jobMinute ("*" for every hour). */
	public void scheduleJob()
	{
		jobTime = (jobHour >= 0 ? formatInt(jobHour) : "*") + ":" + (jobMinute < 10 ? "0" : "") + formatInt(jobMinute);
		log(5, "EVENT,job scheduled at " + jobTime, false);
	}

	/** Asks the account setup to load the config again (code tells why). */
	public void scheduleRestart(int delay, int code)
	{
		log(5, "EVENT,config reload requested (" + formatInt(code) + ") in " + formatInt(delay) + " sec", false);
		reloadPending = true;
	}

	public void showMessage(String text)
	{
		displayStatus(text);
	}

	public void showError(String text, String detail)
	{
		log(2, text + " " + detail, false);
		displayStatus(text + " " + detail);
	}

	/** 0 no network, 1 mobile data, 2 wifi or wired. */
	public int networkType()
	{
		return getNetworkQuality();
	}

	/** The configured network speed, else the network type less one (below 1 is slow). */
	public int getNetworkLevel()
	{
		if (networkSpeed > 0) return networkSpeed;
		return networkType() - 1;
	}

	/** Estimated delay of the link in ms: by network type, raised after a recent send delay. */
	public int getDelayEstimate()
	{
		int type = networkType();
		int delay = type >= 2 ? 100 : (type == 1 ? 800 : 2000);
		if (lastDelayTime > 0 && SystemClock.elapsedRealtime() - lastDelayTime < 60000L) delay += 1000;
		return delay;
	}

	/** The caller sets a higher codec complexity for a higher value: the device's performance score. */
	public int getLatencyMs(boolean refresh)
	{
		return performanceScore();
	}

	public int getTransport()
	{
		return activeTransport;
	}

	public int getServerMode()
	{
		return transportMode;
	}

	/** Whether the G.729 codec can be loaded (0 or 1 when it cannot be used). */
	public int loadStatus()
	{
		return canLoadG729;
	}

	/** An upload address for voice recordings: ftp:// goes to the FTP address, others to HTTP. */
	public void setVoiceRecUpload(String address)
	{
		if (address.toLowerCase(Locale.ROOT).startsWith("ftp")) voiceRecFtpAddr = address;
		else voiceRecHttpAddr = address;
	}

	public void setLocalIp(String ip)
	{
		localIp = ip == null ? "" : ip.trim();
		if (isIpAddress(localIp)) favLocalIp = localIp;
	}

	/** Sets the IP version flags from the raw inet/hasipv4/hasipv6/preferipv/listenonipv6 values. */
	public void configureNetwork(String inetName, String hasIpv4, String hasIpv6, String prefer, String listenIpv6, String bind, String server, String proxy)
	{
		String n = inetName.trim().toLowerCase(Locale.ROOT);
		if (n.equals("ipv4") || n.equals("4")) inet = 1;
		else if (n.equals("ipv6") || n.equals("6")) inet = 2;
		else if (n.equals("dual")) inet = 3;
		else inet = 0;
		this.hasIpv4 = parseBool(hasIpv4, this.hasIpv4);
		enableIpv6 = parseBool(hasIpv6, enableIpv6);
		String pr = prefer.trim().toLowerCase(Locale.ROOT);
		if (pr.equals("ipv4")) preferIpv = 1;
		else if (pr.equals("ipv6")) preferIpv = 2;
		else preferIpv = parseInt(pr, preferIpv);
		listenOnIpv6 = parseBool(listenIpv6, listenOnIpv6);
		if (bind.trim().length() > 0) bindIp = bind.trim();
		// an IPv6 server or proxy needs IPv6
		if (extractHost(server).indexOf(':') >= 0 || extractHost(proxy).indexOf(':') >= 0) enableIpv6 = true;
		ipv4Only = inet == 1 || !enableIpv6;
		ipv6Only = inet == 2 || !this.hasIpv4;
		if (ipv4Only && ipv6Only) ipv6Only = false;
		ipvMode = ipv4Only ? 0 : (ipv6Only ? 1 : 2);
	}

	/** After the server address is set: its host becomes the known domain and it is saved. */
	public void applyServer()
	{
		knownDomain = extractHost(serverAddress);
		saveServerAddress(serverAddress);
	}

	/** A brand id above 0 takes the brand's name and domain settings. */
	public void applyBranding()
	{
		if (brandId < 1) return;
		brandName = getString("brandname", brandName).trim();
		brandDomain = getString("branddomain", brandDomain).trim();
	}

	/** ED-137 radio mode works push to talk by default. */
	public void applyDefaults()
	{
		if (ed137 > 0 && defPtt < 1) defPtt = 1;
	}

	/** IMS (3GPP) mode turns on SMS and phone number use; the ims3gpp_* keys read next override them. */
	public void applyIms3gpp()
	{
		if (ims3gpp < 1) return;
		ims3gppSms = 1;
		ims3gppPhoneNum = 1;
	}

	/** The encryption series above 1 turns encryption on. */
	public void applyEncryptionSeries()
	{
		encryptionEnabled = true;
		log(5, "EVENT,encryption series " + formatInt(encryptionSeries), false);
	}

	/** This build has no default number rewrite rules. */
	public String defaultRewriteRules()
	{
		return "";
	}

	/**
	 * Looks up the server provisioned for an operator code ("autoprovisioning_" + code) into
	 * provisionedServer; on success the code is saved as "lastopcode".
	 */
	public void autoProvision(String code, boolean force, boolean quiet, int source)
	{
		provisionedServer = getString("autoprovisioning_" + toKeySuffix(code), "").trim();
		if (provisionedServer.length() > 0) saveSetting("lastopcode", code);
		else if (!quiet) log(3, "WARNING,no provisioning for " + code + " (" + formatInt(source) + ")", false);
	}

	/** Loads a requested config reload and brings the log levels in line. */
	public void refreshSettings()
	{
		if (reloadPending) {
			reloadPending = false;
			reloadConfig();
		}
		reloadPrefs();
	}

	/** The extra RTP header as hex digits, without blanks and a "0x" prefix. */
	public String parseRtpExtraHeader(String text)
	{
		String v = text.trim().replaceAll("\\s", "");
		if (v.startsWith("0x") || v.startsWith("0X")) v = v.substring(2);
		return v;
	}

	/**
	 * Adds the new custom lines to the old ones when keepoldcustomvalues is set, else the new ones
	 * replace them. SDP lines are kept unless repeated; a header replaces one of the same name.
	 */
	public String mergeCustomValues(String current, String added, boolean sdp)
	{
		if (keepOldCustomValues < 1 || current.length() < 1) return added;
		List<String> lines = new ArrayList<String>();
		for (String l : current.split("\r\n|\n")) if (l.trim().length() > 0) lines.add(l);
		for (String l : added.split("\r\n|\n")) {
			if (l.trim().length() < 1) continue;
			int colon = l.indexOf(':');
			if (!sdp && colon > 0) {
				String name = l.substring(0, colon + 1).toLowerCase(Locale.ROOT);
				for (int i = lines.size() - 1; i >= 0; i--) if (lines.get(i).toLowerCase(Locale.ROOT).startsWith(name)) lines.remove(i);
			}
			if (!lines.contains(l)) lines.add(l);
		}
		StringBuilder sb = new StringBuilder();
		for (String l : lines) {
			if (sb.length() > 0) sb.append("\r\n");
			sb.append(l);
		}
		return sb.toString();
	}

	/** The local address the system uses toward a host ("" when there is no route). */
	public String getLocalAddressFor(String host)
	{
		if (host == null || host.length() < 1) return "";
		try {
			java.net.DatagramSocket s = new java.net.DatagramSocket();
			try {
				s.connect(InetAddress.getByName(host), 5060);
				InetAddress a = s.getLocalAddress();
				return a == null || a.isAnyLocalAddress() ? "" : a.getHostAddress();
			} finally {
				s.close();
			}
		} catch (Throwable t) {
			return "";
		}
	}

	/** Opens a downloaded file with the app the system picks for it. */
	public void openDownloadedFile(String path)
	{
		try {
			android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
			File file = new File(path);
			String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName()));
			intent.setDataAndType(android.net.Uri.fromFile(file), type != null ? type : "*/*");
			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Throwable t) {
			logException(2, "open downloaded file " + path, t);
			showError("ERROR: cannot open", path);
		}
	}

	// ---- transport connections (TLS/TCP, proxy CONNECT, tunnel) ----

	private final HashMap<String, Integer> failedAddresses = new HashMap<String, Integer>();
	private final List<String> goodAddresses = new ArrayList<String>();
	private final HashMap<String, Integer> connectionIds = new HashMap<String, Integer>();
	private int transportState;
	private boolean tlsPrepared;

	/** Another IP of a host name, the one with the fewest failed connects ("" for an IP or when none is known). */
	public String alternateAddress(String host)
	{
		if (host == null || host.length() < 1 || isIpAddress(host)) return "";
		try {
			String best = "";
			int bestFails = Integer.MAX_VALUE;
			for (InetAddress a : InetAddress.getAllByName(host)) {
				String ip = a.getHostAddress();
				Integer fails = failedAddresses.get(ip);
				int n = fails == null ? 0 : fails.intValue();
				if (n < bestFails) {
					best = ip;
					bestFails = n;
				}
			}
			return best;
		} catch (Throwable t) {
			logWarn(5, "alternate address " + host, t);
			return "";
		}
	}

	public synchronized void markAddressFailed(String host)
	{
		if (host == null || host.length() < 1) return;
		Integer fails = failedAddresses.get(host);
		failedAddresses.put(host, fails == null ? 1 : fails.intValue() + 1);
		goodAddresses.remove(host);
	}

	/** Whether a connection to the address (host or host:port) has succeeded before and not failed since. */
	public synchronized boolean isKnownGoodAddress(String address)
	{
		return address != null && (goodAddresses.contains(address) || goodAddresses.contains(extractHost(address)));
	}

	/** The connection id for a host: 1 the SIP server, 2 the tunnel server, 3 and up one per other host. */
	public synchronized int connectionIdFor(String host, int current)
	{
		if (host == null || host.length() < 1) return current;
		failedAddresses.remove(host);
		if (!goodAddresses.contains(host)) goodAddresses.add(host);
		if (isSameHost(host, serverAddress)) return 1;
		if (isSameHost(host, tunnelServerAddress)) return 2;
		Integer id = connectionIds.get(host);
		if (id == null) {
			id = connectionIds.size() + 3;
			connectionIds.put(host, id);
		}
		return id.intValue();
	}

	public void onConnectFailed()
	{
		lastNetworkErrorTime = SystemClock.elapsedRealtime();
		reconnectCount++;
	}

	/** A reconnect is needed: counts it and, when immediate, lets the transport skip its reconnect delay. */
	public void resetConnection(boolean immediate)
	{
		reconnectCount++;
		lastNetworkErrorTime = SystemClock.elapsedRealtime();
		if (immediate) resetReconnectDelay = true;
	}

	/** Use the short connect timeout when another transport or server can be tried next. */
	public boolean preferShortTimeout()
	{
		return autoTransportDetect || backupServer.length() > 0;
	}

	/** In auto transport mode, fall back to HTTP once TLS connects fail more than they succeed. */
	public boolean preferHttpTransport()
	{
		return autoTransportHttp && tlsInitScore < 0;
	}

	/** Updates the system security provider once, before the first TLS socket factory is made. */
	public synchronized void prepareTls()
	{
		if (tlsPrepared || context == null) return;
		tlsPrepared = true;
		try {
			com.google.android.gms.security.ProviderInstaller.installIfNeeded(context);
		} catch (Throwable t) {
			logWarn(4, "tls provider install", t);
		}
	}

	/** The server's host name (a domain name if one is configured and wantDomain), with the port when it is not a domain lookup. */
	public String serverHost(int port, boolean wantDomain)
	{
		String[] candidates = {serverAddress, upperServerDomain, directServerDomain, backupServerDomain, tunnelServerAddress};
		String found = "";
		for (String c : candidates) {
			String h = extractHost(c);
			if (h.length() < 1) continue;
			if (found.length() < 1) found = h;
			if (!wantDomain || isDomainName(h)) {
				found = h;
				break;
			}
		}
		return wantDomain || port < 1 ? found : formatAddress(found, port);
	}

	/** TCP socket buffer size from the socketbuffer setting, scaled by mul/div; 0 keeps the system's size. */
	public int socketBufferSize(boolean send, int mul, int div)
	{
		int size = getInt(send ? "socketsendbuffer" : "socketrecvbuffer", getInt("socketbuffer", 0));
		if (size < 1 || div < 1) return 0;
		return size * mul / div;
	}

	/** Whether the system restricts this app's background data (data saver). */
	public boolean isNetworkRestricted()
	{
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || context == null) return false;
			android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm != null && cm.getRestrictBackgroundStatus() == android.net.ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
		} catch (Throwable t) {
			return false;
		}
	}

	/** In a call, nothing received for 2.5 s. */
	public boolean isNetworkBusy()
	{
		return isInCall() && lastReceiveTime > 0 && SystemClock.elapsedRealtime() - lastReceiveTime > 2500;
	}

	/** In a call, nothing received for 10 s. */
	public boolean isNetworkStalled()
	{
		return isInCall() && lastReceiveTime > 0 && SystemClock.elapsedRealtime() - lastReceiveTime > 10000;
	}

	public void setNetworkBusy(String where)
	{
		if (transportState != 1) log(4, "WARNING,network busy (" + where + ")", false);
		transportState = 1;
		lastDelayTime = SystemClock.elapsedRealtime();
	}

	public void setNetworkDead(String where)
	{
		if (transportState != 2) log(3, "WARNING,network dead (" + where + ")", false);
		transportState = 2;
		lastNetworkErrorTime = SystemClock.elapsedRealtime();
	}

	public void setNetworkNormal(String where)
	{
		if (transportState != 0) log(4, "EVENT,network normal (" + where + ")", false);
		transportState = 0;
	}

	/** Proxy-Authorization header for a Basic challenge. */
	public String basicAuthorization(String challenge, String user, String password)
	{
		if (user == null || user.length() < 1) return "";
		String token = android.util.Base64.encodeToString((user + ":" + (password == null ? "" : password)).getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
		return "Proxy-Authorization: Basic " + token;
	}

	/** Proxy-Authorization header answering a Digest challenge (RFC 2617, MD5) for the CONNECT request. */
	public String digestAuthorization(String challenge, String user, String password)
	{
		if (challenge == null || user == null || user.length() < 1) return "";
		return "Proxy-Authorization: " + CallSession2.digest(challenge, "CONNECT", "/", user, password == null ? "" : password,
				Long.toHexString(randomBetween(0x10000000, Integer.MAX_VALUE)));
	}

	/**
	 * Writes the tunnel's key exchange packet into buf and returns its length: the key byte (less
	 * the key offset when offsetKey, which the peer adds back), 0, the type (1 first, 2 reply, 3
	 * offset key), the key byte xor 0x4B, and four random bytes.
	 */
	public int buildKeyPacket(byte[] buf, byte key, boolean reply, boolean offsetKey)
	{
		int type = offsetKey ? 3 : (reply ? 2 : 1);
		byte first = offsetKey ? (byte) (key - (keyOffset <= 1 ? 7 : keyOffset)) : key;
		buf[0] = first;
		buf[1] = 0;
		buf[2] = (byte) type;
		buf[3] = (byte) (first ^ 0x4B);
		for (int i = 4; i < 8; i++) buf[i] = (byte) randomInt(1, 256);
		return 8;
	}

	/** The type of a key exchange packet (1 to 3), or 0 when the data is not one. */
	public int keyExchangeType(byte[] data, int length)
	{
		if (data == null || length != 8) return 0;
		if (data[1] != 0 || data[2] < 1 || data[2] > 3 || data[3] != (byte) (data[0] ^ 0x4B)) return 0;
		return data[2];
	}

	/** Appends srcLen bytes of src to dest at destOffset and returns the data length in dest. */
	public int decodeInto(byte[] dest, int destOffset, byte[] src, int srcLen)
	{
		if (srcLen < 1 || destOffset + srcLen > dest.length) return destOffset;
		System.arraycopy(src, 0, dest, destOffset, srcLen);
		return destOffset + srcLen;
	}

	private boolean isSameHost(String host, String address)
	{
		if (address == null || address.length() < 1) return false;
		String h = extractHost(address);
		return host.equalsIgnoreCase(h) || (isDomainName(h) && host.equals(resolveAddress(h)));
	}
}
