/*
 * Downloads a list of sound effects from the cloud API when the service is built, saves each one
 * as an mp3 named by its key in the app's files folder, and plays those files on request. The
 * fetch runs in GlobalScope from init and is not awaited, so playSoundEffect may find no file yet
 * and then plays nothing. Each fetch empties the folder before it writes new files.
 */
package com.ralrevio.playr.audio

import android.content.Context
import android.media.MediaPlayer
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class AudioService(private val wahooToken: String, private val cloudDomain: String, context: Context) {
    var audioEnabled = true
    private val playrSfxPath = context.filesDir.path + "/playrSfx/"

    init {
        // The Deferred is discarded, so the constructor returns before any file exists.
        GlobalScope.async {
            fetchSfx()
        }
    }


    private suspend fun fetchSfx() {
        val url = "$cloudDomain/api/v1/sound_effects"
        // One client serves the list request and every mp3 download, so it is closed only after
        // createSfxFiles returns.
        val httpClient = HttpClient()
        try {
            val response = httpClient.get(url){
                header("WF-USER-TOKEN",wahooToken)
                accept(ContentType.Application.Json)
            }
            val fetchedSfx = Json.decodeFromString<List<SoundEffect>>(response.body<String>())
            createSfxFiles(httpClient,fetchedSfx)
        } finally {
            httpClient.close()
        }
    }

    private fun clearSfxFolder() {
        val listDir = File(playrSfxPath)
        if(listDir.exists() && listDir.isDirectory) {
            // Only direct entries are deleted, and listFiles returns null on an I/O error, which
            // skips the deletion.
            listDir.listFiles()?.forEach { it.delete() }
        }
    }


    fun playSoundEffect(key : String){
        if (audioEnabled) {
            val sfxToPlay = sfxFile(key)
            // A null here means the key resolved outside the folder.
            if(sfxToPlay != null && sfxToPlay.exists()){
                val mediaPlayer = MediaPlayer()
                try {
                    mediaPlayer.apply {
                        setDataSource(sfxToPlay.path)
                        prepare()
                        start()
                    }
                } catch (e: Exception) {
                    // If setting the source, preparing or starting fails, the player is freed and
                    // nothing plays.
                    mediaPlayer.release()
                    return
                }
                // Each call makes its own player, which is freed here when playback ends.
                mediaPlayer.setOnCompletionListener {
                    mediaPlayer.release()
                }

            }
        }
    }


    @Throws(IOException::class)
    private suspend fun writeMp3File(soundEffect: SoundEffect, httpClient: HttpClient) {


        val response = httpClient.get(soundEffect.file.url) {
            accept(ContentType.Audio.MPEG)
        }
        val byteArray = response.readBytes()
        // The bytes are already downloaded but are dropped when the key escapes the folder.
        val mp3File = sfxFile(soundEffect.key) ?: return
        val outputStream = FileOutputStream(mp3File)

        outputStream.use { it.write(byteArray) }
    }

    private fun sfxFile(key: String): File? {
        val base = File(playrSfxPath).canonicalFile
        // Canonical paths resolve ".." segments, so a key like "../other" lands outside base and
        // yields null.
        val file = File(base, "$key.mp3").canonicalFile
        return if (file.toPath().startsWith(base.toPath()) && file != base) file else null
    }

    private suspend fun createSfxFiles(client: HttpClient ,sfxList : List<SoundEffect>){
        if(!File(playrSfxPath).exists()){
            // createDirectory makes only the last folder and throws if a parent is missing.
            Files.createDirectory(Paths.get(playrSfxPath))
        }else{
            clearSfxFolder()
        }

        // Downloads run one after another, and a failure stops the rest and leaves fetchSfx.
        sfxList.forEach { writeMp3File(it,client) }
    }

}
