/*
 * Connects a Flutter method channel to a native book reader, with every call dispatched by method
 * name in onMethodCall. One call sets the reader library's license and starts Koin; another stores
 * session details in the activity's fields. The PDF and EPUB calls unzip a downloaded book with a
 * supplied password, write an unencrypted copy, and launch ReaderActivity through openReader with
 * that file's URI plus the stored session fields. Those fields are read with !!, so
 * getFlutterPayload must run before either reader call; otherwise the reader call throws and
 * replies with the exception text instead of opening.
 */
package com.alravex.saas

import android.content.Intent
import android.net.Uri
import android.util.Log
import com.telnetro.readingsystem.base.TelnetroReaderFramework
import crypto.EpubKeyGenerator
import reader.readerModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.ReaderProperties
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.File
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import util.FileHelper
import util.MarkupDecryptor

class MainActivity: FlutterActivity() {

    /**
     * Session values stay null until getFlutterPayload sets them, and both reader branches read
     * them when building the ReaderActivity intent.
     */
    private var clientId: String? = null
    private var clientVersion: String? = null
    private var datetime: String? = null
    private var deviceId: String? = null
    private var deviceModel: String? = null
    private var osVersion: String? = null
    private var sessionName: String? = null

    /**
     * Name of the only channel this activity listens on; configureFlutterEngine binds onMethodCall
     * to it.
     */
    private val batteryChannel = "samples.flutter.dev/battery"
    /**
     * Dispatches on the method name in call.method. Each branch replies through result itself.
     */
    private fun onMethodCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result){

        // Logs only the method name, not the arguments.
        Log.d("setMethodCallHandler","result: ${call.method}")

        if(call.method == "initialize_key_reader") {
            val appId = "YOUR_TELNETRO_LICENSE_ID"
            val key = "YOUR_TELNETRO_LICENSE_KEY"

            TelnetroReaderFramework.setLicenseOptions(appId, key)
            // Starts the global Koin context with readerModule and this activity as the Android
            // context.
            startKoin {
                androidContext(activity)
                modules(readerModule)
            }
            result.success(null)
        }

        else if(call.method == "getFlutterPayload") {
            // Argument keys differ in case from the field names ("clientID", "deviceID"), so the
            // Dart side must send exactly these keys or the field is stored as null.
            val clientId: String? = call.argument("clientID")
            val clientVersion: String? = call.argument("clientVersion")
            val datetime: String? = call.argument("datetime")
            val deviceId: String? = call.argument("deviceID")
            val deviceModel: String? = call.argument("deviceModel")
            val osVersion: String? = call.argument("osVersion")
            val sessionName: String? = call.argument("sessionName")

            activity.clientId = clientId
            activity.clientVersion = clientVersion
            activity.datetime = datetime
            activity.deviceId = deviceId
            activity.deviceModel = deviceModel
            activity.osVersion = osVersion
            activity.sessionName = sessionName

            // The reply is a fixed string whether or not any argument was present.
            result.success("TEST SUCCESS PDF")
        }

        //START PDF
        else if(call.method == "getTelnetroReader"){

            val filePath: String? = call.argument("filePath")
            val zipPassword: String? = call.argument("zipPassword")
            val pdfPassword: String? = call.argument("pdfPassword")
            val watermark: String? = call.argument("watermark")
            val token: String? = call.argument("token")
            val itemId: String? = call.argument("itemId")
            val userId: String? = call.argument("userid")
            val bookTitle: String? = call.argument("bookTitle")
            val organizationId: String? = call.argument("organizationId")
            val offlineMessage: String? = call.argument("Cek koneksi internet kamu dan silakan muat ulang laman ini")
            val borrowId: String? = call.argument("borrowId")
            val deviceId: String? = call.argument("deviceID")
            val deviceModel: String? = call.argument("deviceModel")
            val baseUrl: String? = call.argument("baseUrl")

            try {
                val cache = activity.applicationContext.cacheDir

                // The whole archive is extracted straight into the app cache directory, and the
                // code that follows expects it to contain magazine.pdf at the top level.
                val zipFile = ZipFile(filePath?.let { File(it) },zipPassword.toString().toCharArray())
                zipFile.extractAll((cache?.path +"/"))

                val encryptedFile = File("${cache?.path}/magazine.pdf")
                // The PDF password is passed as the bytes of its String form and is used only to
                // open the extracted file.
                val properties = ReaderProperties().setPassword(pdfPassword.toString().toByteArray())
                val decrypterPDF = PdfReader(encryptedFile.path, properties)
                val tempDecryptedFile = encryptedFile.resolveSibling("temp")
                val outputStream = PdfWriter(tempDecryptedFile)

                // Copying through a PdfDocument onto a writer given no encryption settings writes
                // the content to the sibling file "temp", and close() finishes that write before
                // the rename replaces magazine.pdf with it.
                PdfDocument(decrypterPDF, outputStream).close()
                tempDecryptedFile.renameTo(encryptedFile)

                val savedFile = File(encryptedFile.path)
                Log.d("savedFile: ", savedFile.path)
                // The reader opens only if the rewritten file exists; the success reply below is
                // sent either way.
                if (File(savedFile.path).exists()) {
                    val uri = Uri.fromFile(savedFile)

                    // Every argument and every stored payload field is unwrapped with !!, so a
                    // single missing value throws NullPointerException, which falls to the catch
                    // and becomes the reply text.
                    activity.openReader(uri,watermark!!,token!!,itemId!!,userId!!,clientId!!,clientVersion!!,datetime!!,deviceId!!,deviceModel!!,osVersion!!,sessionName!!,bookTitle!!,"getTelnetroReader",organizationId!!,offlineMessage!!,borrowId!!,baseUrl!!)

                }

            result.success("TEST SUCCESS PDF")
            }catch (ex: Exception){
                Log.e("Error Exception PDF: ", ex.toString())
                // Failures are reported through result.success, so the Dart side receives the
                // exception text as an ordinary return value rather than as a channel error.
                result.success(ex.toString())
            }
        }
        //END PDF

        //START E_PUB
        else if(call.method == "getTelnetroReaderEPub"){

            val filePath: String? = call.argument("filePath")
            val zipPassword: String? = call.argument("zipPassword")
            val bookId: String? = call.argument("bookId")
            val saltEpub: String? = call.argument("saltEpub")
            val saltLastEpub: String? = call.argument("saltLastEpub")
            val editionCode: String? = call.argument("editionCode")
            val watermark: String? = call.argument("watermark")
            val token: String? = call.argument("token")
            val itemId: String? = call.argument("itemId")
            val userId: String? = call.argument("userid")
            val bookTitle: String? = call.argument("bookTitle")
            val organizationId: String? = call.argument("organizationId")
            val offlineMessage: String? = call.argument("Cek koneksi internet kamu dan silakan muat ulang laman ini")
            val borrowId: String? = call.argument("borrowId")
            val deviceId: String? = call.argument("deviceID")
            val deviceModel: String? = call.argument("deviceModel")
            val baseUrl: String? = call.argument("baseUrl")
            try{

                // The index is 3 plus the last two digits of bookId, or plus the whole id when it
                // has at most two characters. For example, "12345" gives 3 + 45 = 48 and "7" gives
                // 3 + 7 = 10. A non-numeric tail throws NumberFormatException, which the catch
                // turns into the reply.
                var xorIndex = 3

                val bookIdLength = bookId.toString().length

                if (bookIdLength > 2)
                {
                    xorIndex += bookId.toString().substring((bookIdLength - 2)).toInt()
                }
                else
                {
                    xorIndex += bookId.toString().toInt()
                }

                // Only the first 32 characters of the generated key become the markup password; a
                // shorter key makes substring throw.
                val password = EpubKeyGenerator.generateKey(bookId!!,saltEpub!!,saltLastEpub!!,editionCode!!,xorIndex).substring(0, 32)

                // The extracted books go under an app-private directory rather than the cache that
                // the PDF branch uses.
                val dirExtract = activity.applicationContext.getDir("generated", MODE_PRIVATE)

                val zipFile = ZipFile(filePath?.let { File(it) },zipPassword.toString().toCharArray())

                // Each book gets its own directory keyed by bookId, and the path ends in a slash
                // because decryptMarkupFile appends file names to it directly.
                val destinationExtract = "${dirExtract?.path}/ePub/archive_${bookId}/"

                Log.d("destinationExtract: ", destinationExtract)
                if (!File(destinationExtract).exists()) {
                    File(destinationExtract).mkdir()
                }
                zipFile.extractAll(destinationExtract)
                // Runs for both the plain bookId name and the "unlocked"-prefixed name inside the
                // extraction directory before any decryption starts.
                FileHelper.prepareEntry(destinationExtract, bookId.toString())
                FileHelper.prepareEntry(destinationExtract, "unlocked$bookId")

                // decryptMarkupFile expects the outer archive to have placed magazine.epub
                // directly in destinationExtract.
                val decryptEpub = activity.decryptMarkupFile(destinationExtract,
                    bookId.toString(), password)

                // A failed decryption throws into the catch below, which replies with the error.
                if (decryptEpub != null) {
                    // The reader is launched only if the rebuilt EPUB exists, and its fileType
                    // tells ReaderActivity which branch opened it.
                    if (File(decryptEpub.path).exists()) {

                        val uri = Uri.fromFile(decryptEpub)
                        activity.openReader(
                            uri,
                            watermark!!,
                            token!!,
                            itemId!!,
                            userId!!,
                            clientId!!,
                            clientVersion!!,
                            datetime!!,
                            deviceId!!,
                            deviceModel!!,
                            osVersion!!,
                            sessionName!!,
                            bookTitle!!,
                            "getTelnetroReaderEPub",
                            organizationId!!,
                            offlineMessage!!,
                            borrowId!!,
                            baseUrl!!
                        )

                    }
                }

                // The success reply is sent even when the reader was not launched.
                result.success("SUCCESS EPUB")
            }catch (ex: Exception){
                result.success(ex.toString())
            }
        }
        //END E_PUB

        else {
            // Any other method.
            result.notImplemented()
        }
    }

    /**
     * Registers the generated plugins first, then installs the channel handler, which passes this
     * activity so onMethodCall can write its fields and open the reader.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        Log.d("configureFlutterEngine", "result: $batteryChannel")

        MethodChannel(flutterEngine.dartExecutor.binaryMessenger,batteryChannel).setMethodCallHandler{ call, result ->
            onMethodCall(this, call, result)
        }
    }

    /**
     * Unpacks the book zip and decrypts xml, xhtml and html files in place, at most two directory
     * levels deep. It collects the results into unlocked_epub.zip and returns it renamed to
     * unlocked_magazine.epub. An exception is logged and passed on to the caller.
     */
    private fun decryptMarkupFile(epubFilePath: String, bookId: String, epubEncryptedKey: String): File?{

        try {

            // The inner EPUB is unpacked into a subdirectory named after bookId next to the
            // archive.
            val path = File(epubFilePath,bookId)

            val magazineFile = File(epubFilePath,"magazine.epub")
            val zipFile = File(epubFilePath,"${bookId}.zip")
            // The EPUB is renamed to a .zip name and then opened with zip4j as a normal zip
            // archive.
            magazineFile.renameTo(zipFile)

            val zipExt = ZipFile(zipFile)
            zipExt.extractAll(path.path)

            // Throws if the unpack produced no directory, and the catch below logs the error and
            // rethrows it.
            val parentDirectory: Array<File> = path.listFiles()!!

            // The output archive is written next to the book directory, since epubFilePath already
            // ends in a slash.
            val zipUnlocked = ZipFile(epubFilePath + "unlocked_epub.zip")

            // Walks three levels: top-level entries, their children and grandchildren. Each xml,
            // xhtml or html file at those levels is overwritten with its decrypted text as UTF-8
            // before its folder or file is added to the archive.
            for (i in parentDirectory.indices){
                if(parentDirectory[i].isDirectory){
                    val childDirectory: Array<File> = parentDirectory[i].listFiles()
                    for(ii in childDirectory.indices){
                        if(childDirectory[ii].isDirectory){
                            val fileDirectory: Array<File> = childDirectory[ii].listFiles()
                            for (iii in fileDirectory){
                                if(iii.extension == "xml"){
                                    val textEncrypt = MarkupDecryptor.decryptFile(iii.path,epubEncryptedKey)
                                    iii.writeText(textEncrypt, Charsets.UTF_8)

                                }
                                if(iii.extension == "xhtml"){
                                    val textEncrypt = MarkupDecryptor.decryptFile(iii.path,epubEncryptedKey)
                                    iii.writeText(textEncrypt, Charsets.UTF_8)

                                }
                                if(iii.extension == "html"){
                                    val textEncrypt = MarkupDecryptor.decryptFile(iii.path,epubEncryptedKey)
                                    iii.writeText(textEncrypt, Charsets.UTF_8)

                                }
                            }
                            // Files nested in the second-level folder are decrypted before that
                            // folder is added under its parent's name, so the archive gets the plaintext.
                            zipUnlocked.addFolder(childDirectory[ii], ZipParameters().apply { rootFolderNameInZip = parentDirectory[i].name })
                        }
                        // Second-level markup files are decrypted before their parent folder is
                        // added at the end of the loop, so the archive gets their plaintext.
                        if(childDirectory[ii].extension == "xml"){
                            val textEncrypt = MarkupDecryptor.decryptFile(childDirectory[ii].path,epubEncryptedKey)
                            childDirectory[ii].writeText(textEncrypt, Charsets.UTF_8)

                        }
                        if(childDirectory[ii].extension == "xhtml"){
                            val textEncrypt = MarkupDecryptor.decryptFile(childDirectory[ii].path,epubEncryptedKey)
                            childDirectory[ii].writeText(textEncrypt, Charsets.UTF_8)

                        }
                        if(childDirectory[ii].extension == "html"){
                            val textEncrypt = MarkupDecryptor.decryptFile(childDirectory[ii].path,epubEncryptedKey)
                            childDirectory[ii].writeText(textEncrypt, Charsets.UTF_8)
                        }
                    }

                    // The top-level folder is added only after all its decrypted contents are
                    // written.
                    zipUnlocked.addFolder(parentDirectory[i])
                }
                else {
                    // A top-level file is decrypted and then added at the archive root.
                    if(parentDirectory[i].extension == "xml"){
                        val textEncrypt = MarkupDecryptor.decryptFile(parentDirectory[i].path,epubEncryptedKey)
                        parentDirectory[i].writeText(textEncrypt, Charsets.UTF_8)
                    }
                    if(parentDirectory[i].extension == "xhtml"){
                        val textEncrypt = MarkupDecryptor.decryptFile(parentDirectory[i].path,epubEncryptedKey)
                        parentDirectory[i].writeText(textEncrypt, Charsets.UTF_8)
                    }
                    if(parentDirectory[i].extension == "html"){
                        val textEncrypt = MarkupDecryptor.decryptFile(parentDirectory[i].path,epubEncryptedKey)
                        parentDirectory[i].writeText(textEncrypt, Charsets.UTF_8)
                    }

                    zipUnlocked.addFile(parentDirectory[i])
                }
            }

            val unlockedMagazine = File(epubFilePath + "unlocked_magazine.epub")
            val unlockedEpub = File(epubFilePath + "unlocked_epub.zip")

            // Renaming gives the rebuilt archive an .epub name, and that file is returned for the
            // reader's URI.
            unlockedEpub.renameTo(unlockedMagazine)

            return unlockedMagazine

        } catch (ex: Exception){
            Log.e("Exception decryptMarkupFile: ", ex.toString())
            throw ex
        }

    }

    /**
     * Passes the book URI and all session values to ReaderActivity as intent extras. The extra
     * keys "clientID" and "deviceID" are capitalized, and offlineWarning carries the argument
     * named offlineMessage by the caller.
     */
    private fun openReader(uri_key: Uri,watermark: String?,token: String?, itemId: String?, userId: String?,clientId: String?,clientVersion: String?,datetime: String?,deviceId: String?,deviceModel: String?,osVersion: String?,sessionName: String?,bookTitle: String?, fileType: String?,organizationId: String?,offlineWarning: String?,borrowId: String?,baseUrl: String?){
        val intent = Intent(this, ReaderActivity::class.java)
        intent.putExtra("uri_key", uri_key)
        intent.putExtra("watermark", watermark)
        intent.putExtra("token", token)
        intent.putExtra("itemId", itemId)
        intent.putExtra("userId", userId)
        intent.putExtra("clientID", clientId)
        intent.putExtra("clientVersion", clientVersion)
        intent.putExtra("datetime", datetime)
        intent.putExtra("deviceID", deviceId)
        intent.putExtra("deviceModel", deviceModel)
        intent.putExtra("osVersion", osVersion)
        intent.putExtra("sessionName", sessionName)
        intent.putExtra("bookTitle", bookTitle)
        intent.putExtra("fileType", fileType)
        intent.putExtra("organizationId", organizationId)
        intent.putExtra("offlineWarning", offlineWarning)
        intent.putExtra("borrowId", borrowId)
        intent.putExtra("baseUrl", baseUrl)
        startActivity(intent)
    }

}
