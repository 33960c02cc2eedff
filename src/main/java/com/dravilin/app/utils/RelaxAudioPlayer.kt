/*
 * Plays short named sound samples through one shared SoundPool, and a looping forest ambience
 * through a MediaPlayer. initialize must run first: it loads each sample. After that, play either
 * starts a sample at once or queues the request until the load-complete listener passes it to
 * playNow. Every started stream is stopped after its duration by a delayed main-thread task.
 * Streams tagged with a group are tracked so stopGroup can cut them and drop that group's queued
 * requests.
 */
package com.dravilin.app.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import com.dravilin.app.R

object RelaxAudioPlayer {
    /**
     * Guards soundPool, appContext and the four collections below; the ambience player and its
     * session counter are instead touched only inside main-thread posts.
     */
    private val lock = Any()
    private val mainHandler = Handler(Looper.getMainLooper())

    private var appContext: Context? = null
    private var soundPool: SoundPool? = null
    private var forestPlayer: MediaPlayer? = null
    /**
     * Bumped on every ambience start and stop so a delayed auto-stop can tell whether its own
     * session is still the current one.
     */
    private var forestSession = 0

    /**
     * Sound names mapped to the sample ids returned by SoundPool.load.
     */
    private val sampleIds = mutableMapOf<String, Int>()
    /**
     * Sample ids whose load finished with status 0; only these are played directly.
     */
    private val loadedSampleIds = mutableSetOf<Int>()
    /**
     * Requests waiting for a sample to finish loading, keyed by sample id.
     */
    private val pendingPlays = mutableMapOf<Int, MutableList<PendingPlay>>()
    /**
     * Stream ids still running per group, removed when their delayed stop fires or stopGroup runs.
     */
    private val activeStreamsByGroup = mutableMapOf<String, MutableSet<Int>>()

    private val sampleResources = mapOf(
        "bird" to R.raw.relax_bird,
        "cat" to R.raw.relax_cat,
        "dog" to R.raw.relax_dog,
        "owl" to R.raw.relax_owl,
        "crickets" to R.raw.relax_crickets,
        "flute" to R.raw.relax_flute,
        "sitar" to R.raw.relax_sitar,
        "piano" to R.raw.relax_piano,
        "drums" to R.raw.relax_drum
    )

    fun initialize(context: Context) {
        synchronized(lock) {
            // Repeat calls are ignored, so the application context from the first call is kept.
            if (soundPool != null) return
            val app = context.applicationContext
            appContext = app
            soundPool = SoundPool.Builder()
                .setMaxStreams(24)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
                .build()
                .also { pool ->
                    // Plays queued while a sample was still loading start once it is ready
                    pool.setOnLoadCompleteListener { _, sampleId, status ->
                        if (status != 0) return@setOnLoadCompleteListener
                        // The queued list is taken under the lock but played outside it, so the
                        // lock is not held while SoundPool starts streams.
                        val toPlay = synchronized(lock) {
                            loadedSampleIds += sampleId
                            pendingPlays.remove(sampleId).orEmpty()
                        }
                        toPlay.forEach { playNow(pool, sampleId, it) }
                    }
                }
            sampleResources.forEach { (name, resId) ->
                soundPool?.load(app, resId, 1)?.let { sampleIds[name] = it }
            }
        }
    }

    fun play(
        soundName: String,
        volume: Float = 0.7f,
        rate: Float = 1.0f,
        pan: Float = 0f,
        durationMillis: Long = 2_500L,
        group: String? = null
    ): Boolean {
        // Inputs are clamped: volume 1.4 becomes 1.0, rate 3.0 becomes 2.0, and a 20 ms duration
        // becomes 80 ms.
        val pending = PendingPlay(
            soundName = soundName,
            volume = volume.coerceIn(0f, 1f),
            rate = rate.coerceIn(0.5f, 2.0f),
            pan = pan.coerceIn(-1f, 1f),
            durationMillis = durationMillis.coerceAtLeast(80L),
            group = group
        )
        val pool: SoundPool
        val rawSampleId: Int
        val ready: Boolean
        synchronized(lock) {
            // Returns false when initialize has not run or the name is not in sampleResources; a
            // queued request still returns true.
            pool = soundPool ?: return false
            rawSampleId = sampleIds[soundName] ?: return false
            ready = rawSampleId in loadedSampleIds
            // The readiness check and the enqueue share one lock, so a load completing between
            // them cannot miss this request.
            if (!ready) pendingPlays.getOrPut(rawSampleId) { mutableListOf() }.add(pending)
        }
        if (ready) playNow(pool, rawSampleId, pending)
        return true
    }

    fun stopGroup(group: String) {
        val pool: SoundPool
        val streams: Set<Int>
        synchronized(lock) {
            pool = soundPool ?: return
            // Queued requests of the group are dropped too, so they do not start later when their
            // sample finishes loading.
            pendingPlays.values.forEach { list -> list.removeAll { it.group == group } }
            streams = activeStreamsByGroup.remove(group).orEmpty()
        }
        streams.forEach { pool.stop(it) }
    }

    fun startForestAmbience(durationSeconds: Int) {
        val context = synchronized(lock) { appContext } ?: return
        // Posted to the main thread so player creation, the session counter and the delayed check
        // all run on one thread.
        mainHandler.post {
            stopForestAmbienceOnMainThread()
            // The stop above already bumped the counter; this increment gives the new session a
            // number no earlier auto-stop holds.
            val session = ++forestSession
            forestPlayer = MediaPlayer.create(context, R.raw.nature_forest)?.apply {
                isLooping = true
                setVolume(0.18f, 0.18f)
                start()
            }
            // Only stop if no newer ambience session has been started meanwhile
            mainHandler.postDelayed({
                // A duration of 0 or less is raised to one second.
                if (forestSession == session) stopForestAmbienceOnMainThread()
            }, durationSeconds.coerceAtLeast(1) * 1_000L)
        }
    }

    fun stopForestAmbience() {
        mainHandler.post { stopForestAmbienceOnMainThread() }
    }

    private fun playNow(pool: SoundPool, sampleId: Int, pending: PendingPlay) {
        // Pan attenuates the opposite channel
        val leftVolume = pending.volume * if (pending.pan > 0f) 1f - pending.pan else 1f
        val rightVolume = pending.volume * if (pending.pan < 0f) 1f + pending.pan else 1f
        // Priority 1 and loop 0, so the sample plays once at the clamped rate; SoundPool returns 0
        // when no stream could start.
        val streamId = pool.play(sampleId, leftVolume, rightVolume, 1, 0, pending.rate)
        if (streamId == 0) return
        val group = pending.group
        if (group != null) {
            synchronized(lock) {
                activeStreamsByGroup.getOrPut(group) { mutableSetOf() }.add(streamId)
            }
        }
        // Each stream is cut after durationMillis even if the sample is longer. Its id is also
        // dropped from the group, and the group entry disappears when its last stream ends.
        mainHandler.postDelayed({
            pool.stop(streamId)
            if (group != null) {
                synchronized(lock) {
                    activeStreamsByGroup[group]?.apply {
                        remove(streamId)
                        if (isEmpty()) activeStreamsByGroup.remove(group)
                    }
                }
            }
        }, pending.durationMillis)
    }

    private fun stopForestAmbienceOnMainThread() {
        // Bumping the session first voids any pending auto-stop left by an earlier start.
        forestSession += 1
        forestPlayer?.apply {
            // stop can throw IllegalStateException in some player states; release runs regardless.
            try { if (isPlaying) stop() } catch (_: IllegalStateException) {}
            release()
        }
        forestPlayer = null
    }

    private data class PendingPlay(
        val soundName: String,
        val volume: Float,
        val rate: Float,
        val pan: Float,
        val durationMillis: Long,
        val group: String?
    )
}
