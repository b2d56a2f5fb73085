package app.log;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.tunnel.AppConfig;

import com.lanmelio.mizudroid.app.MyApplication;
import com.lanmelio.mizudroid.app.PhoneService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * The service's worker thread. Every 100 ms it serves the static request flags that the service
 * and the screens raise: saving the settings, the contact names and the call log, delivering a
 * parked picture message once its picture is downloaded, and uploading files: the file transfer
 * and the chat picture by FTP, the sent log lines and the closed log file to the log URL (FTP, or
 * a multipart POST for an http(s) URL). Each flag is cleared before its job runs, so a request
 * raised meanwhile is served on the next pass. Only the newest instance works; an older one ends
 * at its next pass, and stopRequested ends the newest.
 */
public final class FtpUploadThread extends Thread {
    public static volatile boolean running;
    public static volatile boolean isRunning;
    public static volatile boolean stopRequested;
    private static volatile FtpUploadThread current;

    public static volatile boolean saveSettingsRequested;
    public static volatile boolean saveExtraRequested;
    public static volatile boolean dataChanged;

    /** A chat message with a picture link, parked by PhoneService until the picture is here. */
    public static volatile boolean hasPendingMessage;
    public static String pendingFrom = "";
    public static String pendingMessage = "";

    /**
     * FileTransfer's upload. It cuts AppConfig.fileTransferFtp in the user:password@host:port form of
     * Chat's upload server, so serverHost carries the login name and userName the password.
     */
    public static volatile boolean startRequested;
    public static String serverIp = "";
    public static int serverPort = 21;
    public static String serverHost = "";
    public static String userName = "";
    public static String localPath = "";
    public static String extraInfo = "";
    public static String tag = "";

    /** Chat's picture upload; localFileName is the picture saved in the app's files. */
    public static volatile boolean uploadRequested;
    public static String host = "";
    public static int port = 21;
    public static String username = "";
    public static String password = "";
    public static String localFileName = "";
    public static String notifyEmail = "";
    public static String purpose = "";

    /** Remote path below the FTP login folder, shared by both uploads above. */
    public static String remotePath = "";

    public static volatile boolean sendLogRequested;
    public static String logText = "";

    public final boolean fromSignup;
    public final int startReason;
    /** LogQueueThread sends the "log file closed" message here; ACTION_UploadLog uploads it. */
    public final Handler handler;
    private volatile boolean logFileRequested = false;

    /**
     * service is the starting service, null from the sign-up screens; the jobs always reach the
     * live one through PhoneService.instance. startReason only tells the starts apart in the log.
     */
    public FtpUploadThread(PhoneService service, boolean fromSignup, int startReason) {
        this.fromSignup = fromSignup;
        this.startReason = startReason;
        setName("WorkerThread");
        stopRequested = false;
        current = this;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle b = msg.getData();
                if (b != null && "ACTION_UploadLog".equals(b.getString("calledfrom"))) {
                    logFileRequested = true;
                }
            }
        };
    }

    @Override
    public void run() {
        running = true;
        isRunning = true;
        AppCore.getInstance().log(5, "EVENT, WorkerThread started, reason: " + startReason + (fromSignup ? " (sign-up screen)" : ""));
        while (current == this && !stopRequested) {
            try {
                serveRequests();
            } catch (Throwable t) {
                AppCore.getInstance().logException(2, "WorkerThread run", t);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (current == this) {
            current = null;
            stopRequested = false;
            running = false;
            isRunning = false;
        }
        AppCore.getInstance().log(5, "EVENT, WorkerThread stopped, reason: " + startReason);
    }

    private void serveRequests() throws Throwable {
        if (saveSettingsRequested) {
            saveSettingsRequested = false;
            AppCore.saveSettings(AppCore.getInstance().getSettingsFile());
        }
        if (saveExtraRequested) {
            saveExtraRequested = false;
            AppCore.getInstance().saveContactNames();
        }
        if (dataChanged) {
            dataChanged = false;
            if (PhoneService.callLogDirty) {
                PhoneService.callLogDirty = false;
                if (AppCore.fileExists(AppCore.getInstance().getCallLogFile())) AppCore.deleteFile(AppCore.getInstance().getCallLogFile());
                AppCore.saveCallLog(PhoneService.cachedPhoneList, AppCore.getInstance().getCallLogFile());
            }
        }
        if (hasPendingMessage) {
            hasPendingMessage = false;
            String from = pendingFrom;
            String msg = pendingMessage;
            fetchPicture(msg);
            if (PhoneService.instance != null) PhoneService.instance.handleChatReceived(from, msg);
        }
        if (startRequested) {
            startRequested = false;
            String name = tag + " " + localPath + " -> " + serverIp + ":" + serverPort + "/" + remotePath + " " + extraInfo;
            report(name, ftpUpload(serverIp, serverPort, serverHost, userName, remotePath, new FileInputStream(localFile(localPath))));
        }
        if (uploadRequested) {
            uploadRequested = false;
            String name = purpose + " " + localFileName + " -> " + host + ":" + port + "/" + remotePath + " " + notifyEmail;
            report(name, ftpUpload(host, port, username, password, remotePath, new FileInputStream(localFile(localFileName))));
        }
        if (sendLogRequested) {
            sendLogRequested = false;
            String answer = sendLog(logFileName("report.txt"), new ByteArrayInputStream(logText.getBytes("UTF-8")));
            // with logging on, PhoneService.sendLog also asked for the log file: its upload answers
            if (AppCore.logLevel <= 1) AppCore.getInstance().log(1, "EVENT," + answer);
        }
        if (logFileRequested) {
            logFileRequested = false;
            try {
                File log = MyApplication.appContext.getFileStreamPath("mizudroidlog.dat");
                String answer = log.exists() ? sendLog(logFileName("log.txt"), new FileInputStream(log)) : "FTP Log upload failed";
                AppCore.getInstance().log(1, "EVENT," + answer);
            } finally {
                // LogQueueThread closed the log file for this upload; writing goes on afterwards.
                AppCore.logActive = true;
            }
        }
    }

    private static File localFile(String name) {
        return name.startsWith("/") ? new File(name) : MyApplication.appContext.getFileStreamPath(name);
    }

    private static String logFileName(String suffix) {
        String user = AppCore.getInstance().getStringSetting("sipusername", false);
        return (user == null ? "" : user).replaceAll("[^A-Za-z0-9_.-]", "_") + "_" + System.currentTimeMillis() + "_" + suffix;
    }

    private static void report(String what, boolean ok) {
        if (ok) AppCore.getInstance().log(4, "EVENT, WorkerThread upload finished: " + what);
        else AppCore.getInstance().log(2, "WARNING, WorkerThread upload failed: " + what);
    }

    /**
     * The picture named by the link in a chat message is saved in the app's files under the
     * link's last path part, where the chat list looks for it.
     */
    private static void fetchPicture(String msg) {
        InputStream in = null;
        OutputStream out = null;
        try {
            String url = msg.substring(msg.indexOf("http")).split("\\s")[0];
            String name = url.substring(url.lastIndexOf('/') + 1).trim();
            if (name.length() < 1 || AppCore.fileExists(name)) return;
            URLConnection c = new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            in = c.getInputStream();
            out = new FileOutputStream(MyApplication.appContext.getFileStreamPath(name));
            copy(in, out);
            AppCore.getInstance().log(4, "EVENT, WorkerThread chat picture downloaded: " + url);
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "WorkerThread chat picture download", t);
        } finally {
            try { if (in != null) in.close(); if (out != null) out.close(); } catch (Throwable t) {}
        }
    }

    /**
     * Uploads log data; returns the answer line that PhoneService shows the user: "FTP Upload
     * Successful", "FTP login failed." or "FTP Log upload failed".
     */
    private static String sendLog(String name, InputStream data) {
        try {
            boolean ok = uploadLog(name, data);
            report(name, ok);
            return ok ? "FTP Upload Successful" : "FTP Log upload failed";
        } catch (Throwable t) {
            AppCore.getInstance().logException(2, "WorkerThread log upload " + name, t);
            return t instanceof ProtocolException ? t.getMessage() : "FTP Log upload failed";
        }
    }

    /**
     * Sends log data to AppConfig's ftpAddr (setting ftp_addr), whose FILENAME placeholder takes the file name (else
     * the name is appended after a '/'), or, when that is empty, to the top folder of the file
     * transfer server AppConfig.fileTransferFtp (user:password@host:port).
     */
    private static boolean uploadLog(String fileName, InputStream data) throws Throwable {
        String url = AppConfig.getInstance().ftpAddr;
        if (url == null || url.length() < 1) {
            String s = AppConfig.fileTransferFtp;
            String p = s.substring(s.lastIndexOf(":") + 1);
            return ftpUpload(s.substring(s.indexOf("@") + 1, s.lastIndexOf(":")), p.length() > 0 ? Integer.parseInt(p) : 21,
                    s.substring(0, s.indexOf(":")), s.substring(s.indexOf(":") + 1, s.indexOf("@")), fileName, data);
        }
        int i = url.indexOf("FILENAME");
        url = i > 0 ? url.substring(0, i) + fileName + url.substring(i + 8) : url + "/" + fileName;
        if (url.toLowerCase().startsWith("http")) return httpUpload(url, fileName, data);
        URI u = new URI(url);
        String user = "anonymous";
        String pass = "";
        String info = u.getUserInfo();
        if (info != null) {
            int c = info.indexOf(':');
            user = c >= 0 ? info.substring(0, c) : info;
            pass = c >= 0 ? info.substring(c + 1) : "";
        }
        // the ";type=i" typecode of FTP URLs is not part of the path
        String path = u.getPath().split(";")[0];
        return ftpUpload(u.getHost(), u.getPort() > 0 ? u.getPort() : 21, user, pass, path.startsWith("/") ? path.substring(1) : path, data);
    }

    /**
     * Stores data as remotePath on an FTP server: USER/PASS, TYPE I, MKD of each folder of the
     * path (an existing folder's error reply is ignored), then PASV and STOR. A refused login
     * throws a ProtocolException "FTP login failed.".
     */
    private static boolean ftpUpload(String host, int port, String user, String pass, String remotePath, InputStream data) throws IOException {
        Socket control = new Socket();
        try {
            control.connect(new InetSocketAddress(host, port), 10000);
            control.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
            if (!reply(in).startsWith("2")) return false;
            String r = command(out, in, "USER " + user);
            if (r.startsWith("3")) r = command(out, in, "PASS " + pass);
            if (!r.startsWith("2")) throw new ProtocolException("FTP login failed.");
            if (!command(out, in, "TYPE I").startsWith("2")) return false;
            for (int slash = remotePath.indexOf('/', 1); slash > 0; slash = remotePath.indexOf('/', slash + 1)) {
                command(out, in, "MKD " + remotePath.substring(0, slash));
            }
            r = command(out, in, "PASV");
            if (!r.startsWith("227")) return false;
            String[] f = r.substring(r.indexOf('(') + 1, r.indexOf(')')).split(",");
            Socket dataSocket = new Socket();
            dataSocket.connect(new InetSocketAddress(f[0] + "." + f[1] + "." + f[2] + "." + f[3], Integer.parseInt(f[4].trim()) * 256 + Integer.parseInt(f[5].trim())), 10000);
            try {
                r = command(out, in, "STOR " + remotePath);
                if (!r.startsWith("1")) return false;
                OutputStream dataOut = dataSocket.getOutputStream();
                copy(data, dataOut);
                dataOut.flush();
            } finally {
                dataSocket.close();
            }
            r = reply(in);
            command(out, in, "QUIT");
            return r.startsWith("2");
        } finally {
            data.close();
            control.close();
        }
    }

    /** Posts data as the "file" part of a multipart/form-data request; any 2xx answer is success. */
    private static boolean httpUpload(String url, String fileName, InputStream data) throws IOException {
        String boundary = "----WorkerThread" + System.currentTimeMillis();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(20000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = c.getOutputStream();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            copy(data, out);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            int code = c.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            data.close();
            c.disconnect();
        }
    }

    /** Reads one reply; of a multi-line reply ("123-" ... "123 ") the last line is returned. */
    private static String reply(BufferedReader in) throws IOException {
        String line = in.readLine();
        if (line != null && line.length() > 3 && line.charAt(3) == '-') {
            String end = line.substring(0, 3) + " ";
            while (line != null && !line.startsWith(end)) line = in.readLine();
        }
        if (line == null) throw new IOException("ftp control connection closed");
        return line;
    }

    private static String command(Writer out, BufferedReader in, String cmd) throws IOException {
        out.write(cmd + "\r\n");
        out.flush();
        return reply(in);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
    }
}
