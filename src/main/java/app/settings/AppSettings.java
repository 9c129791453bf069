/*
 * Keeps the app's process-wide state in mutable public static fields: user and session values,
 * display preferences, timeouts, colors, validation patterns, log paths and server endpoints.
 * Class loading runs the field initializers and static blocks top to bottom, so the log paths are
 * built from logFolderName and a switch on environmentId fills the endpoint and credential fields.
 * initSettings and purgeOldTransactions both look up the LCODEPB_SETTINGS row of loggedUserId
 * through DatabaseAccess, so that field must hold the current user before either is called. Each
 * opens the database, closes it in finally, and returns false instead of throwing once the
 * database is open. initSettings loads or creates that row and copies its values into the display
 * fields, while purgeOldTransactions uses the row's retention code to delete old transaction rows.
 */
package app.settings;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Environment;

import com.cyrefen.mobilebank.database.DatabaseAccess;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.HashMap;

import javax.security.cert.X509Certificate;

/**
 * Every member is public and static, so any class can read or overwrite it, and each change is
 * seen by every later reader in the process.
 */
public class AppSettings {
	
	public static String                   userCode 					  		= "";
	
	public static String 					userName 				 	 	= ""; 

	public static String 			sessionToken 		  		    	= "";
	
	public static String 					deviceId				   			 = "";
	
	public static String                   keySeed 							 = "REPLACE_WITH_KEY";
	
	public static Typeface          appTypeface;
	
	public static String                   balanceDisplayFlag 					= "1";
	
	/**
	 * A single pipe character; if it is passed to String.split, it must be quoted first, because
	 * split takes a regular expression and a bare pipe matches the empty string.
	 */
	public static String                   fieldSeparator 						= "|";
	
	public static String 					 reachLabel 						= "REACH";
	
	public static String                   platformName 						= "ANDROID";
	
	
	public static String                   versionFlag 						 = "2";
	
	public  static String                   appLabel 							= "REACH";
	
	public static String                   versionCode 						= "";
	
	public static String					currencyCode 						= "INR";
	
	public static String                   errorText 							 = "";

	public static int                      sequenceNumber 						 = 0;

	public static String                   lastResponse 							= "";

	public static String                   loggedUserId 							 = "";
	
	public static String                   branchCode 							= "";
	
	public static String                   userImeiNumber 						 = "";
	
	public static String                   userMobileNumber 							= "";
	
 	public static String                   emailAddress 						= "";
	
	public static String                   defaultCurrency 						= "INR";
	
	/**
	 * initSettings overwrites this from SETTING_DISP_BAL when a settings row exists; its insert
	 * branch leaves the field unchanged even though it writes "1" into the new row.
	 */
	public static String                   displayBalance 							= "1";
	
	/**
	 * initSettings sets this to SETTING_DISP_ORDER, or to "2" when it creates the row, so the
	 * initial "1" lasts only until that call.
	 */
	public static String                   displayOrder 							= "1";
	
	public static String                   imageUrl 								= "";
	
	public static String                   selectedHead 						= "";
	
	public static String                   lastSyncTime 							= "";

    public static String                   encryptedMpin 						= "";
	
	public static String                   mobileNumber 						= "";
	
	public static String                   notificationText 					= "";
	
	public static String                   unreadCount 							= "0";
	
	public static String                   passwordHash 							= "";

	public static String                   qrPayload 							= "";
	
	public static boolean                  offlineMode;
	
	public static String                   syncFlag 							= "0";
	
	/**
	 * initSettings turns a null or empty value into "English" before it writes a new settings row.
	 */
	public static String                   languageName                        = "";
	
	public static String                   countryName 							= "Hongkong";	
	
	/**
	 * Only the insert branch of initSettings assigns this, to "1"; loading an existing row leaves
	 * it unchanged.
	 */
	public static String                   showHelp   				= "";

	/**
	 * Counts are kept as strings and start at "0", so arithmetic on them needs parsing first.
	 */
	public static String                   walletCount 							= "0";
	public static String                   transactionCount                       = "0";
	
	public static String                   pendingCount                           = "0";
	public static String                   selectedState                                = "";
	
    /**
     * These are boxed Integers: comparing two of them with == compares references, which matches
     * value equality only for small cached values.
     */
    public static Integer                  statusCode 					         = 0;
	
	public static Integer                  maxRetryCount 							= 0;
	public static Integer                  timeoutSeconds                         = 0;
	
	public static Integer                  retryDelay                             = 0;
	
	public static double                   latitude 							= 0.0;
	
	public static double                   longitude 							= 0.0;
	
	public static String                   locationLabel 						= "";
	
	public static boolean                  isLocationEnabled 					= false;

	public static boolean                  isNetworkAvailable 					= false;

	/**
	 * Both timeouts are 150000 ms, which is 150 seconds.
	 */
	public static int                    connectTimeoutMs 						= 150000;
	public static int                    readTimeoutMs                          = 150000;

	public static String                   cellLookupUrl                      	= "http://www.opencellid.org/cell/get";
	
	public static String            		cellInfo 							 = "";

	public static String            		networkOperator 					 = "";

	public static boolean                 isCellInfoSent 						= false;
	public static boolean           		isDebugMode                             = false;
	public static int                    maxAttempts 							= 2;
	public static String                   lastErrorCode 						= "0";
	
	public static String                   signalStrength 						= "0";
	
	public static String                   serverMessage 						= "";
	
	/**
	 * 120000 ms is two minutes.
	 */
	public static long                      locationUpdateIntervalMs 				= 120000;
	
	public static int                      activeTab 							= 0;
	
	public static String                   branchProductCode 					= "TCFSLCOL1";
	
	public static String                   releaseDate 							= "05-10-2013";
	
	public static String                   minimumVersionDate                     = "05-10-2013";
	
	public static int                      pageSize 							    = 5;

    public static boolean   				isFirstRun 							 = false;
	
	/**
	 * Evaluated once, when the class is first loaded; the stored path does not follow later
	 * storage changes unless the field is reassigned.
	 */
	public static String                   	storageDirectory 						= Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * The later static block reads this to build logFilePath and reachLogFilePath, so its
	 * initializer has to stay above that block.
	 */
	public static String                   logFolderName 						  		= "NAT12032014_APP";

	/**
	 * The layout tokens are a timestamp to milliseconds, the thread name in brackets, the level
	 * left-aligned in five columns, the logger name shortened to at most 36 characters, then the
	 * message and a line break.
	 */
	public static String                   logPattern 							 = "%d{yyyyMMdd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";
    public static int                    logRetentionDays 						 = 3;

    /**
     * Each color array holds two ARGB ints that Color.parseColor produces at class load;
     * "#FFFFFF", for example, becomes opaque white, 0xFFFFFFFF.
     */
    public static int[]                                gradientColorsLight 						= { Color.parseColor("#FFFFFF"),Color.parseColor("#4da2e8")};

    public static int[] gradientColorsDark = {Color.parseColor("#000000"),Color.parseColor("#FFFFFF")};

	public static int[]                       buttonColors 						        = {Color.parseColor("#FFFFFF"),Color.parseColor("#c2c6da")};
	public static int[]                       textColors 						            = {Color.parseColor("#000000"),Color.parseColor("#FFFFFF")};
	
    public static int[]                        alertColors 						            = {Color.parseColor("#FF0000"),Color.parseColor("#0000FF")};

    public static float                      smallTextSize 								= (float) 15.0;

    public static float                      mediumTextSize 							= (float) 18.0;

    public static float                      captionTextSize 							= (float) 10.0;

    public static int                     minPasswordLength 						= 6;

    public static int                     maxPasswordLength 						= 12;

    /**
     * Held as PEM text: a BEGIN line, base64 lines that each end in \n, and an END line, the
     * layout a PEM certificate parser expects when it reads the bytes of this string.
     */
    public static String  serverCertificatePem=
            "-----BEGIN CERTIFICATE-----\n" +
                    "MIIDYDCCAsmgAwIBAgIJALrJ05l7SorUMA0GCSqGSIb3DQEBBQUAMH4xCzAJBgNV\n" +
                    "BAYTAklOMQswCQYDVQQIEwJUTjEQMA4GA1UEBxMHQ0hFTk5BSTEOMAwGA1UEChMF\n" +
                    "TENPREUxDDAKBgNVBAsTA0NITjEUMBIGA1UEAxMLMTkyLjE2OC4yLjcxHDAaBgkq\n" +
                    "hkiG9w0BCQEWDWphbUB5YWhvby5jb20wHhcNMTMxMDI4MTEzMTI4WhcNMTQxMDI4\n" +
                    "MTEzMTI4WjB+MQswCQYDVQQGEwJJTjELMAkGA1UECBMCVE4xEDAOBgNVBAcTB0NI\n" +
                    "RU5OQUkxDjAMBgNVBAoTBUxDT0RFMQwwCgYDVQQLEwNDSE4xFDASBgNVBAMTCzE5\n" +
                    "Mi4xNjguMi43MRwwGgYJKoZIhvcNAQkBFg1qYW1AeWFob28uY29tMIGfMA0GCSqG\n" +
                    "SIb3DQEBAQUAA4GNADCBiQKBgQC/LBIQxiF4dL4/GozUzaXXhXkwGx1Wpp4QGya+\n" +
                    "1bvrQBTigvdDkQ8okGJtjvE/83GB4ZqkBgUVrixOi0ziOEmhBlV8U1krmo43Wtcn\n" +
                    "Ue1yjUdhZ99aaHYQ0ZTh/bHG4mQRBdZpHTq9F276bsgU1EPHMCE9EhqnrzUI0fPW\n" +
                    "AFqfHwIDAQABo4HlMIHiMB0GA1UdDgQWBBTh4VivMM0j8beS7mGFI4OYiTAoxTCB\n" +
                    "sgYDVR0jBIGqMIGngBTh4VivMM0j8beS7mGFI4OYiTAoxaGBg6SBgDB+MQswCQYD\n" +
                    "VQQGEwJJTjELMAkGA1UECBMCVE4xEDAOBgNVBAcTB0NIRU5OQUkxDjAMBgNVBAoT\n" +
                    "BUxDT0RFMQwwCgYDVQQLEwNDSE4xFDASBgNVBAMTCzE5Mi4xNjguMi43MRwwGgYJ\n" +
                    "KoZIhvcNAQkBFg1qYW1AeWFob28uY29tggkAusnTmXtKitQwDAYDVR0TBAUwAwEB\n" +
                    "/zANBgkqhkiG9w0BAQUFAAOBgQAa5lpeLyed07f4Z4+9Jd15dUEqP+0rDdwUHwX3\n" +
                    "AhxHvC+yqSdqweDMsxI3Vgv4EVY60GT2UWA39cEIR7KUz3oBYN6oQCHqn4QsSDsG\n" +
                    "odjI4JE9dLoveNEEh9ntIlhcy2xGvy8Vf8pYRGI5n1Fb2i/hztFQKAItPjALMos9\n" +
                    "AJc8Ng==\n" +
                    "-----END CERTIFICATE-----\n";

    public static boolean                  				isCertificatePinned 			= false;

    /**
     * 600000 ms is ten minutes.
     */
    public static long                      sessionTimeoutMs 					= 600000;

    /**
     * 172800000 ms is 48 hours, that is two days.
     */
    public static long                      dataRetentionMs 						= 172800000;

    public static boolean                   isAutoSyncEnabled 					= true;

    /**
     * The static block below adds the first entry, so it must stay after this initializer, which
     * creates the map.
     */
    public static HashMap<String,String>    activityFlags 						= new HashMap<String,String>();
	public static Intent                    pendingIntent = null;
	public static String                    pendingMessage  = "";
	public static String                    pendingTitle  = "";
    static{
        activityFlags.put("ReachCollectHomeActivity","1");
    }

    public static boolean					isTutorialShown=true;
	public static boolean					isNotificationsOn=true;
	public static boolean					isBiometricOn=true;

	/**
	 * Shared unsynchronized map that starts empty.
	 */
	public static HashMap<String,String> validationErrors=new HashMap<String,String>();

	public static String                  pendingRequestId                        						= "";

	/**
	 * Matches five uppercase letters, four digits and one uppercase letter, ten characters in all,
	 * for example "ABCDE1234F"; because it has no ^ or $, it checks the whole input only under a
	 * full-match call such as String.matches.
	 */
	public static String                  panRegex 	 															= "[A-Z]{5}[0-9]{4}[A-Z]{1}";

	/**
	 * Anchored, so the whole string must consist of one or more letters, digits, underscores, @
	 * signs or dots; an empty string fails.
	 */
	public static String                  usernameRegex                       								= "^([a-zA-Z0-9_@.])+$";

	/**
	 * String.format with this pattern pads to six digits, so 42 becomes "000042"; a number of
	 * seven or more digits is printed whole, not cut.
	 */
	public static String                   sixDigitFormat                               				= "%06d";

	/**
	 * Requires exactly ten digits when the whole input is matched.
	 */
	public static String                   mobileNumberRegex              		 							= "[0-9]{10}";

	public static String                  selectedCurrency                    								= "";
	public static String 	logFolderPath;
	public static int 						loginAttempts																				= 0;
	public static boolean					isLocked																					=false;
	public static 	int					minSignalDbm																				=-90;
	public static     int					minAccuracyMeters																			=20000;
	public static int				        	maxRequestBytes 																			=200000;
	public static String 				sessionKey  																				="";
	public static String				lastRequestType																  				="";
	public static String				invalidSessionCode																  			="INVSES";
	public static boolean				isOnline																					=false;
	/**
	 * 600000 ms, ten minutes, the same as sessionTimeoutMs.
	 */
	public static long					sessionWindowMs																				=600000;
	public static boolean				isRooted																					=false;
	public static String 				userToken																					="";
	public static String                localPassphrase                                                                             ="<local-passphrase>";
	public static Certificate trustedCertificate																				=null;
	public static Location lastKnownLocation;
	public static boolean				isServerReachable																			=true;
	public static boolean				isRegistered																				=false;
	public static boolean                 isTestMode                                                                                      = false;
	public static int                    maxListItems                                                                                     = 25;
	public static String                   logFilePath;
	public static String                   reachLogFilePath;
	public static String                   baseUrlCache                                                                                   = "";
	public static String                   loginUrl                                                                                     = "";

	public static String                   transactionUrl                                                                             = "";

	public static String                   statementUrl                                                                               = "";

	public static String                   clientCodePrefix                                                                            = "";

	public static String                   clientPassword                                                                              = "";

	public static String                   deviceImei                                                                                  = "";

	public static String                   fallbackUrl                                                                                    ="";

	public static boolean                  isUrlConfigured                                                                               = false;

	public static boolean                  isHttpsEnforced                                                                                = false;

	public static boolean                  isSslPinningEnabled                                                                            = false;

	public static Boolean isDebugBuild = false;

	public static X509Certificate[] trustChain=null;
	/**
	 * Both fields share this one declaration and start as null.
	 */
	public static RSAPublicKey publicKey=null,backupPublicKey=null;
	public static InputStream certificateStream=null;


	public static String                   serverPassword                                                                    ="";

	public static String                   serverUser                                                                          ="";

	public static String                   serverHost                                                                            ="";

	/**
	 * The endpoint switch below reads this during class loading, so only the value here at load
	 * time counts; changing it later does not reselect the URLs.
	 */
	public static int                      environmentId                                                                      = 1;

	/**
	 * Only cases 1 and 2 of the switch assign this, so under any other environmentId it keeps this
	 * initial true.
	 */
	public static boolean                  isSecureTransport                                                                  = true;

	public static String                   mainServerUrl                                                                      = "";
	public static String								lastDeviceId=																					"";
	public static String 				defaultAccountNumber                                                  					= "";
	public static String								pendingAccountName="";
	public static int								unsyncedCount=																					0;
	public static int									transactionViewCount =	0;
	public static int								balanceColumnMode=																					0;
	public static int									pageOffset =																					0;
	public static int									pageEnd =																					0;
	public static int									totalRowCount =																					0;
	public static boolean									isSyncInProgress =																					false;
	public static String 								lastSyncMessage = "";

	public static String								languageSettingFlag = "0";

	public static boolean								accountChosen = false;


	static{
		// File.separator gives the platform separator, so on Android each path is the folder name,
		// "/", and the file name.
		logFilePath					=	logFolderName+File.separator+"LC2014020401" ;
		reachLogFilePath                    =   logFolderName + File.separator + "reach0401.log";
	}
	// Server endpoints and credentials for the selected environment
	static{
		// Cleared first so that case 3 and default, which never assign it, leave it empty.
		mainServerUrl="";
		// Cases 1 and 2 fill every endpoint, credential and host field; case 3 fills the three
		// URLs, fallbackUrl and the client values but not mainServerUrl, serverHost, serverUser or
		// serverPassword; default empties the URLs and client values and clears isUrlConfigured.
		switch(environmentId){
			case 1: mainServerUrl							=	"https://passbook.example/mPassbook/";
				loginUrl								=	"https://passbook.example/mPassbook/";
				transactionUrl							= "https://passbook.example/mPassbook/";
				statementUrl							= "https://passbook.example/mPassbook/";
				clientCodePrefix                                                        =	"DEMOCLIENT";
				clientPassword                                                          =	"<client-password>";
				deviceImei                                                              =	"000000000000000";
				isUrlConfigured                                                         =   true;
				AppSettings.fallbackUrl                                                         =	"https://passbook.example/mPassbook/";
				isSecureTransport=true;
				serverPassword							= "<server-password>";
				serverHost=								"www.passbook.example";
				serverUser								="serviceuser";
				break;
			case 2: mainServerUrl							=	"https://uat.passbook.example/ReachPassbook/";
				loginUrl								=	"https://uat.passbook.example/ReachPassbook/";
				transactionUrl							= "https://uat.passbook.example/ReachPassbook/";
				statementUrl							= "https://uat.passbook.example/ReachPassbook/";
				clientCodePrefix                                                        =	"DEMOCLIENT";
				clientPassword                                                          =	"<client-password>";
				deviceImei                                                              =	"000000000000000";
				isUrlConfigured                                                         =   true;
				fallbackUrl                                                         =	"https://uat.passbook.example/ReachPassbook/";
				isSecureTransport=true;
				serverPassword							= "<server-password>";
				serverHost=								"www.uat.passbook.example";
				serverUser								="serviceuser";
				break;
			// isSecureTransport is not assigned in this case and keeps its initial value.
			case 3:
				loginUrl								=	"http://192.168.0.202:18080/ReachWeb/";
				transactionUrl							= "http://192.168.0.202:18080/ReachWeb/";
				statementUrl							= "http://192.168.0.202:18080/ReachWeb/";
				clientCodePrefix                                                        =	"DEMOCLIENT";
				clientPassword                                                          =	"<client-password>";
				deviceImei                                                              =	"000000000000000";
				isUrlConfigured                                                         =   true;
				fallbackUrl                                                         =	"http://192.168.0.202:18080/ReachWeb/";
				break;
			default:
				loginUrl								=	"";
				transactionUrl							= "";
				statementUrl							= "";
				clientCodePrefix                                                        =	"";
				clientPassword                                                          =	"";
				deviceImei                                                              =	"";
				isUrlConfigured                                                         =   false;
				fallbackUrl                                                         =	"";
				break;

		}
	}



	/**
	 * Loads the settings row for loggedUserId into the static display fields, or inserts a default
	 * row when none exists. Returns true on success and false if the query, the insert or close
	 * throws. openWritableDatabase runs before the try, so an exception from it reaches the caller
	 * instead of becoming false.
	 */
	public static boolean initSettings(DatabaseAccess databaseAccess) {
		databaseAccess.openWritableDatabase();
		try{

			// sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so
			// the value is matched as a string literal; String.valueOf turns a null id into the
			// text "null".
			ArrayList<ContentValues> rows1	=	databaseAccess.queryRows("SELECT * FROM LCODEPB_SETTINGS WHERE SETTING_USER_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(loggedUserId)));
			ContentValues row1				=	new ContentValues();
			// If several rows match, only the first is used.
			if(rows1.size()>0){
				row1					=	rows1.get(0);
				defaultAccountNumber	=	row1.getAsString("SETTING_DEF_ACNUM");
				displayBalance 		= 	row1.getAsString("SETTING_DISP_BAL");
				displayOrder			=	row1.getAsString("SETTING_DISP_ORDER");	
				// getAsInteger returns an Integer, so a null column makes the unboxing into the
				// int field throw, and the catch then returns false.
				transactionViewCount    =   row1.getAsInteger("SETTING_TRANVIEW_COUNT");
				
			}
			else {
				// The TNAME entry carries the target table name along with the column values
				// handed to insertRow.
				row1.put("TNAME", "LCODEPB_SETTINGS");
				row1.put("SETTING_USER_ID",loggedUserId);
				// The new row stores whatever defaultAccountNumber already holds, which is empty
				// unless something set it earlier.
				row1.put("SETTING_DEF_ACNUM",defaultAccountNumber);
				row1.put("SETTING_DISP_BAL","1");
				row1.put("SETTING_DISP_ORDER","2");
				row1.put("SETTING_TRANVIEW_COUNT","10");
				// A null or empty languageName becomes "English" in both the field and the
				// inserted row.
				if((languageName==null)||(languageName.equalsIgnoreCase(""))){
					languageName												=	"English";
				}
				row1.put("SETTING_LANGUAGE",languageName);
				row1.put("SETTING_HELP","1");
				// purgeOldTransactions treats SETTING_KEEP "0" as delete nothing, so a freshly
				// created row never triggers deletion.
				row1.put("SETTING_KEEP","0");
				databaseAccess.insertRow(row1);
				// Help is on, as SETTING_HELP in the inserted row.
				showHelp				=	"1";
				// The in-memory settings follow the inserted row.
				displayOrder					=	"2";
				transactionViewCount    		=    10;
			}
		}
		catch(Exception e){
			return false;
		}
		finally{
			// A return inside finally replaces any earlier result, so if close throws, the method
			// returns false even after a successful load or insert.
			try{ 
				databaseAccess.close();
			}
			catch(Exception e1){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Deletes transaction rows older than the retention period in the user's SETTING_KEEP: "0"
	 * deletes nothing, "2" means three months, "3" means six, and any other value is taken as that
	 * many months, so "1" means one. A non-numeric value makes parseInt throw, which ends in
	 * false; any exception after the database is opened, a failing close included, also gives
	 * false.
	 */
	public static boolean purgeOldTransactions(DatabaseAccess databaseAccess) {
    	databaseAccess.openWritableDatabase();
    	try{
			// The logged-in user's settings row decides the retention period.
			ArrayList<ContentValues> rows1		=	databaseAccess.queryRows("SELECT SETTING_KEEP FROM LCODEPB_SETTINGS WHERE SETTING_USER_ID = "+DatabaseUtils.sqlEscapeString(String.valueOf(loggedUserId)));
			ContentValues row1					=	new ContentValues();
			String monthsFor					=   "";
			int totalMonths						=   0;
			int dateYear						=   0;
			String dateStr						=	"";
			String transDateStr					=	"";
			if(rows1.size()>0){
				row1								=	rows1.get(0);
				monthsFor							=	row1.getAsString("SETTING_KEEP");
				// A null SETTING_KEEP throws here, and the catch turns that into false.
				if(!(monthsFor.equalsIgnoreCase("0"))){
					if(monthsFor.equalsIgnoreCase("2")){
						monthsFor					   =	"3";
					}
					else if(monthsFor.equalsIgnoreCase("3")){
						monthsFor					   =	"6";
					}
					// Takes USER_SYNC_DATE from the first row of LCODEPB_USERS without a user
					// filter, and expects it to begin with the year and month as yyyyMM.
					ArrayList<ContentValues> rows2		=	databaseAccess.queryRows("SELECT USER_SYNC_DATE FROM LCODEPB_USERS ");
					ContentValues row2					=	new ContentValues();
					if(rows2.size()>0){
						row2							=	rows2.get(0);
						// Cut-off date (yyyyMM01) for the configured retention period
						dateYear						=	Integer.parseInt(row2.getAsString("USER_SYNC_DATE").substring(0,4));
						// Months are the two digits at index 4 (yyyyMMdd) minus the retention
						// months. For example, month 05 with a 3-month period gives 2, so the
						// cut-off becomes "20140201" for year 2014.
						totalMonths						=	Integer.parseInt(row2.getAsString("USER_SYNC_DATE").substring(4,6)) - Integer.parseInt(monthsFor);

						// Zero or negative months wrap into the previous year: sync month 02 with
						// six months gives -4, then 8 and the year minus one, so 2014 yields
						// "20130801"; month 03 with three months gives 0, then 12, so "20131201".
						if(totalMonths<=0){
							totalMonths					=	totalMonths+12;
							dateYear					=	dateYear-1;
						}
						// The zero pad keeps the cut-off at eight digits in yyyyMMdd form, so
						// month 7 becomes "07".
						if(totalMonths<10){
							dateStr							=		String.valueOf(dateYear)+"0"+String.valueOf(totalMonths)+"01";
						}
						else{
							dateStr							=		String.valueOf(dateYear)+String.valueOf(totalMonths)+"01";
						}
						transDateStr					   =	dateStr;
					}
					// The cut-off is compared as a quoted string: rows whose TRAN_DATE sorts below
					// it are removed, and the first day of the cut-off month is kept, provided
					// TRAN_DATE uses the same yyyyMMdd text form.
					databaseAccess.queryRows("DELETE FROM LCODEPB_TRAN WHERE TRAN_DATE <'"+transDateStr+"'");
				}
			}
		}
		catch(Exception e){
			return false;
		}
		finally{
			// As in initSettings, a failing close makes the result false and replaces the true
			// that would otherwise follow.
			try{ 
				databaseAccess.close();
			}
			catch(Exception e1){
				return false;
			}
		}
		return true;
    }

}
