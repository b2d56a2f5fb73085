/*
 * Downloads one file on its own thread through a java.net URL connection and writes it to a local
 * path, or in the controller's throughput-test mode only counts the bytes. run first derives a
 * missing file name, local path and source URL from each other and from controller settings. It
 * then copies the stream in 1024-byte chunks and reports the result, and the optional follow-up
 * action, through the controller. The counter n records how far run got and goes into each error
 * log line.
 */
package app.tunnel;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FtpDownloadThread extends Thread
{
    public AppConfig controller;
    public String sourceUrl;
    public String fileName;
    public String localPath;
    /**
     * The value 1 opens the file after a successful download; other values add nothing in this
     * class.
     */
    public int postAction;
    
    /**
     * s is the source URL, s2 the remote file name and s3 the local path; any of them may be
     * empty, and run fills it in.
     */
    public FtpDownloadThread(final AppConfig controller, final String s, final String s2, final String s3, final int n) {
        this.controller = controller;
        this.sourceUrl = s;
        this.fileName = s2;
        this.localPath = s3;
        this.postAction = n;
    }
    
    @Override
    public final void run() {
        // i counts the bytes received and alone decides success: only i > 0 counts, so an empty
        // remote file is reported as a failed download.
        int i = 0;
        // Progress code for error logs: 2 after setup, 5 or 2 after URL building, 7 before the URL
        // is parsed, 8 to 10 inside the connection block, and 11 to 13 through the copy.
        int n = 1;
        try {
            try {
                this.controller.registerThread("FTPDownload");
                this.controller.trace("ftp8");
                n = 2;
                if (this.fileName.length() < 1) {
                    // With no file name, the part of the URL after the last
                    // controller.pathSeparator is used, or the whole URL if it has none. The local
                    // path is then derived from the file name the same way.
                    if (this.sourceUrl.length() > 0 && this.sourceUrl.lastIndexOf(this.controller.pathSeparator) >= 0) {
                        this.fileName = this.sourceUrl.substring(this.sourceUrl.lastIndexOf(this.controller.pathSeparator) + 1);
                    }
                    else {
                        this.fileName = this.sourceUrl;
                    }
                }
                if (this.localPath.length() < 1) {
                    if (this.fileName.length() > 0 && this.fileName.lastIndexOf(this.controller.pathSeparator) >= 0) {
                        this.localPath = this.fileName.substring(this.fileName.lastIndexOf(this.controller.pathSeparator) + 1);
                    }
                    else {
                        this.localPath = this.fileName;
                    }
                }
                // An empty URL falls back to the controller's ftpAddr. If that is also empty and
                // configLevel is at least 2, a URL is built from two values the controller
                // decrypts and a host from serverAddress, ending in the FILENAME placeholder.
                if (this.sourceUrl.length() < 1) {
                    this.sourceUrl = this.controller.ftpAddr;
                }
                if (this.sourceUrl.length() < 1) {
                    if (this.controller.configLevel >= 2) {
                        final String s = this.controller.decrypt("encrypted__3__FiIQWVgCExRoAw8MVFYA");
                        final String s1 = this.controller.decrypt("encrypted__6__AS0RAkEeJwNFGg46WQA9Sw==");
                        this.sourceUrl = s1 + s + "@" + this.controller.getHost(this.controller.serverAddress, 27) + "/FILENAME";
                    }
                }
                // A FILENAME placeholder after the first character is replaced by the file name,
                // and 8 is the placeholder's length. For example, base/FILENAME with file name
                // a.bin becomes base/a.bin. Otherwise the file name is appended after a slash, or
                // used alone when the URL is empty.
                final int indexOf = this.sourceUrl.indexOf("FILENAME");
                if (indexOf > 0) {
                    n = 5;
                    this.sourceUrl = this.sourceUrl.substring(0, indexOf) + this.fileName + this.sourceUrl.substring(indexOf + 8);
                }
                else {
                    this.sourceUrl = this.sourceUrl.length() > 0 ? this.sourceUrl + "/" + this.fileName : this.fileName;
                    n = 2;
                }
                // Adds the FTP URL type code i, which requests binary transfer, unless a type=
                // parameter already appears after the first character.
                if (this.sourceUrl.indexOf("type=") < 1) {
                    this.sourceUrl = this.sourceUrl + ";type=i";
                }
                this.controller.log(this.controller.eventLogLevel, "EVENT, ftp download from: " + this.sourceUrl + " to file: " + this.localPath, false);
                FileOutputStream fos = null;
                BufferedInputStream is = null;
                n = 7;
                try {
                    final URL url = new URL(this.sourceUrl);
                    // stage follows the steps inside the connection block (8 opening, 9 setting
                    // timeouts, 10 getting the stream), and the catch copies it into n before
                    // rethrowing, so the outer log names the failed step.
                    int stage = 8;
                    try {
                        final URLConnection urlConnection = url.openConnection();
                        stage = 9;
                        // 10-second connect and read timeouts keep a stalled server from blocking
                        // this thread indefinitely.
                        urlConnection.setConnectTimeout(10000);
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setAllowUserInteraction(false);
                        stage = 10;
                        is = new BufferedInputStream(urlConnection.getInputStream());
                        n = 11;
                    }
                    catch (final Throwable t) {
                        n = stage;
                        throw t;
                    }
                    if (this.controller.throughputTest == 0L) {
                        n = 11;
                        fos = new FileOutputStream(this.localPath);
                    }
                    n = 12;
                    final byte[] buffer = new byte[1024];
                    i = 0;
                    while (true) {
                        final int read = is.read(buffer);
                        if (read < 0) {
                            n = 13;
                            break;
                        }
                        // in throughput test mode the data is only counted, not written
                        if (this.controller.throughputTest != 0L) {
                            this.controller.throughputBytes += AppConfig.countBytes(buffer, read);
                        }
                        else if (fos != null) {
                            fos.write(buffer, 0, read);
                        }
                        i += read;
                    }
                }
                catch (final Throwable t2) {
                    // i still holds the bytes read before the failure, and the checks below judge
                    // success on that count alone.
                    this.controller.logException(2, "ftp dowload error A (" + Integer.toString(n) + ")", t2);
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }
                catch (final Throwable t3) {}
                // Throughput mode lasts for one attempt: the flag is cleared after the attempt
                // whether or not it succeeded.
                this.controller.throughputTest = 0L;
                if (i > 0) {
                    this.controller.log(this.controller.eventLogLevel, "EVENT, ftp download finished successfully " + Integer.toString(i) + " bytes from " + this.sourceUrl + " to file: " + this.localPath, false);
                }
                else {
                    this.controller.log(2, "WARNING, ftp download failed from " + this.sourceUrl + " to file: " + this.localPath, false);
                }
                if (i > 0 && this.postAction == 1) {
                    this.controller.openDownloadedFile(this.localPath);
                }
            }
            catch (final Throwable t4) {
                this.controller.logException(2, "ftp dowload error B (" + Integer.toString(n) + ")", t4);
            }
            try {
                // Cleared again here so the flag is also reset when an exception skipped the reset
                // above; showError gets the local path when no bytes arrived.
                this.controller.throughputTest = 0L;
                if (i < 1) {
                    this.controller.showError("ERROR: download failed", this.localPath);
                }
            }
            catch (final Throwable t5) {
                this.controller.logException(2, "ftp dowload error BB (" + Integer.toString(n) + ")", t5);
            }
        }
        catch (final Throwable t6) {
            AppConfig.logFatal("FATALCATCH: hv99955aadsd");
        }
    }
}
