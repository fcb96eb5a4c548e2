/*
 * Wraps FFmpeg through JavaCPP for the audio jobs. Decoder demuxes a file, decodes its best audio
 * stream and resamples it to interleaved 16-bit PCM at a chosen rate and channel count. It keeps
 * converted bytes in a pending buffer that read serves, and seek places it to the sample. Encoder
 * is a PcmSink that gathers PCM into one codec frame, converts it to the codec's sample format and
 * writes packets to a muxed file or a raw stream; finish flushes and closes it. Tempo is a PcmSink
 * that runs PCM through an atempo filter graph into the next sink, so it can sit in front of an
 * Encoder.
 */
package com.prisario.audio;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avfilter.*;
import static org.bytedeco.ffmpeg.global.avformat.*;
import static org.bytedeco.ffmpeg.global.avutil.*;
import static org.bytedeco.ffmpeg.global.swresample.*;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVCodecParameters;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avfilter.AVFilterContext;
import org.bytedeco.ffmpeg.avfilter.AVFilterGraph;
import org.bytedeco.ffmpeg.avformat.AVFormatContext;
import org.bytedeco.ffmpeg.avformat.AVIOContext;
import org.bytedeco.ffmpeg.avformat.AVStream;
import org.bytedeco.ffmpeg.avutil.AVChannelLayout;
import org.bytedeco.ffmpeg.avutil.AVDictionary;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.ffmpeg.avutil.AVRational;
import org.bytedeco.ffmpeg.swresample.SwrContext;
import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.javacpp.PointerPointer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The FFmpeg loops behind the audio classes: any input to interleaved 16-bit PCM (Decoder), 16-bit
 * PCM to MP3, AAC (.aac/.m4a), FLAC or WAV (Encoder), and tempo change (Tempo).
 */
public final class FFmpegAudio {
    /** AVERROR(EAGAIN) on Linux. */
    static final int EAGAIN = -11;

    static {
        // Set once when the class loads: FFmpeg's own log shows errors only.
        av_log_set_level(AV_LOG_ERROR);
    }

    private FFmpegAudio() {
    }

    /** Receives interleaved 16-bit PCM frames. */
    public interface PcmSink {
        /**
         * Encoder and Tempo both copy pcm before returning, so callers may reuse the array.
         */
        void write(byte[] pcm, int frames) throws IOException;

        /**
         * Ends the stream: flushes what is buffered and closes.
         */
        void finish() throws IOException;
    }

    /** The lower-case extension of path without the dot, or "". */
    public static String extension(String path) {
        if (path == null) {
            return "";
        }
        // Only a dot after the last slash counts: "dir.v1/file" gives "", "song.MP3" gives "mp3",
        // and a trailing dot gives "".
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * The muxer for a file extension, or for format (1 wav, 2 mp3, 3 aac, 4 flac, 5 m4a) when the
     * extension is not one of those. WAV when neither tells.
     */
    public static String muxerFor(String path, int format) {
        // The extension wins over format: "out.flac" with format 2 gives flac, while "out.bin"
        // with format 2 gives mp3.
        switch (extension(path)) {
            case "mp3":
                return "mp3";
            case "aac":
                // adts writes bare AAC frames with headers; ipod is the MP4-family muxer used for
                // .m4a.
                return "adts";
            case "m4a":
            case "mp4":
            case "m4r":
                return "ipod";
            case "flac":
                return "flac";
            case "wav":
                return "wav";
            default:
                switch (format) {
                    case 2:
                        return "mp3";
                    case 3:
                        return "adts";
                    case 4:
                        return "flac";
                    case 5:
                        return "ipod";
                    default:
                        return "wav";
                }
        }
    }

    /** The format code (1 wav, 2 mp3, 3 aac, 4 flac, 5 m4a) of a file extension, 0 if none. */
    public static int formatOf(String path) {
        switch (extension(path)) {
            case "wav":
                return 1;
            case "mp3":
                return 2;
            case "aac":
                return 3;
            case "flac":
                return 4;
            case "m4a":
            case "mp4":
            case "m4r":
                return 5;
            default:
                return 0;
        }
    }

    static String encoderFor(String muxer) {
        // Maps a muxer name to an FFmpeg encoder name. libmp3lame must be built in, or Encoder
        // fails with encoder-not-found. Anything else gets 16-bit little-endian PCM for WAV.
        switch (muxer) {
            case "mp3":
                return "libmp3lame";
            case "adts":
            case "ipod":
            case "mp4":
                return "aac";
            case "flac":
                return "flac";
            default:
                return "pcm_s16le";
        }
    }

    static String errorText(int code) {
        // Fixed 256-byte native buffer, freed as soon as the text is read.
        BytePointer buf = new BytePointer(256);
        av_strerror(code, buf, 256);
        String text = buf.getString();
        buf.close();
        // Cuts at the first NUL if the string still holds one, then appends the code in
        // parentheses.
        int end = text.indexOf('\0');
        return (end >= 0 ? text.substring(0, end) : text) + " (" + code + ")";
    }

    /** Decodes the best audio stream of a file to interleaved 16-bit PCM. */
    public static final class Decoder implements Closeable {
        private AVFormatContext fmt;
        private AVCodecContext ctx;
        private SwrContext swr;
        private final AVPacket pkt;
        private final AVFrame frame;
        private final int streamIndex;
        private final double timeBase;
        private final double startTime;
        private final int sampleRate;
        private final int channels;
        private final int bytesPerFrame;
        private final int duration;
        private final int bitRate;
        private final String codecName;
        private BytePointer out;
        private int outFrames;
        private final PointerPointer<BytePointer> outPlanes = new PointerPointer<>(1);
        /**
         * Converted PCM not yet handed out: pendingLen bytes starting at pendingPos.
         */
        private byte[] pending = new byte[0];
        private int pendingPos;
        private int pendingLen;
        /**
         * inputEnded: the demuxer ran out and the drain packet was sent. finished: no more frames
         * will come.
         */
        private boolean inputEnded;
        private boolean finished;
        /**
         * Seek target in seconds, turned into skipFrames by the first frame decoded after a seek.
         */
        private double seekTarget = -1;
        private long skipFrames;
        /**
         * Input format, rate and channel count that the current resampler was built for.
         */
        private int swrFormat = -1;
        private int swrRate = -1;
        private int swrChannels = -1;
        /**
         * Last negative FFmpeg code; once set, read returns it when nothing else is left.
         */
        private int errorCode;

        /** sampleRate or channels of 0 keep the source's (channels at most 2). */
        public Decoder(String path, int sampleRate, int channels) throws IOException {
            fmt = new AVFormatContext(null);
            int ret = avformat_open_input(fmt, path, null, null);
            if (ret < 0) {
                // Nulled so close skips it.
                fmt = null;
                throw new DecodingException(ret, "Can't open " + path + ": " + errorText(ret));
            }
            // Allocated before the try so that close on the failure path can free them.
            pkt = av_packet_alloc();
            frame = av_frame_alloc();
            try {
                ret = avformat_find_stream_info(fmt, (PointerPointer<?>) null);
                if (ret < 0) {
                    throw new DecodingException(ret, "No stream info: " + errorText(ret));
                }
                streamIndex = av_find_best_stream(fmt, AVMEDIA_TYPE_AUDIO, -1, -1, (AVCodec) null, 0);
                if (streamIndex < 0) {
                    throw new DecodingException(streamIndex, "No audio stream in " + path);
                }
                AVStream stream = fmt.streams(streamIndex);
                AVCodecParameters par = stream.codecpar();
                AVCodec dec = avcodec_find_decoder(par.codec_id());
                if (dec == null) {
                    throw new DecodingException(AVERROR_DECODER_NOT_FOUND(), "No decoder for " + path);
                }
                ctx = avcodec_alloc_context3(dec);
                avcodec_parameters_to_context(ctx, par);
                ret = avcodec_open2(ctx, dec, (AVDictionary) null);
                if (ret < 0) {
                    throw new DecodingException(ret, "Can't open decoder: " + errorText(ret));
                }
                // Seconds per timestamp tick of the stream.
                timeBase = av_q2d(stream.time_base());
                // Timestamps of MP3 with an encoder-delay header start after 0; positions count from
                // the first sample heard.
                startTime = stream.start_time() != AV_NOPTS_VALUE ? stream.start_time() * timeBase : 0;
                int sourceChannels = Math.max(1, par.ch_layout().nb_channels());
                // 0 keeps the source rate, with a floor of 8000; channels are capped at 2 either
                // way.
                this.sampleRate = sampleRate > 0 ? sampleRate : Math.max(8000, par.sample_rate());
                this.channels = channels > 0 ? Math.min(channels, 2) : Math.min(sourceChannels, 2);
                this.bytesPerFrame = this.channels * 2;
                // The container duration is in microseconds. Otherwise the stream duration is
                // scaled by its time base, e.g. 441000 ticks of 1/44100 s give 10000 ms.
                long d = fmt.duration() > 0 ? fmt.duration() / 1000 : 0;
                if (d <= 0 && stream.duration() > 0) {
                    d = (long) (stream.duration() * timeBase * 1000);
                }
                duration = (int) d;
                // Stream bit rate first, then the container's.
                bitRate = (int) (par.bit_rate() > 0 ? par.bit_rate() : fmt.bit_rate());
                codecName = dec.name().getString();
            } catch (IOException | RuntimeException e) {
                close();
                throw e;
            }
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        /** Duration in ms from the file header (0 when unknown). */
        public int getDuration() {
            return duration;
        }

        public int getSourceSampleRate() {
            // These two report the source, not the converted output.
            return ctx.sample_rate();
        }

        public int getSourceChannels() {
            return ctx.ch_layout().nb_channels();
        }

        /** Bit rate of the source in bits per second (0 when unknown). */
        public int getBitRate() {
            return bitRate;
        }

        public String getCodecName() {
            return codecName;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /** Moves to ms; the next read starts there, to the sample. */
        public boolean seek(int ms) {
            ms = Math.max(0, ms);
            // With stream -1 the timestamp is in microseconds. BACKWARD lands on a point at or
            // before ms; the exact sample is reached later by dropping frames in convert.
            int ret = av_seek_frame(fmt, -1, ms * 1000L, AVSEEK_FLAG_BACKWARD);
            if (ret < 0) {
                // Fallback for inputs that can't seek by time: go back to byte 0 and drop ms worth
                // of frames, e.g. 2500 ms at 44100 Hz skips 110250 frames.
                ret = av_seek_frame(fmt, -1, 0, AVSEEK_FLAG_BACKWARD | AVSEEK_FLAG_BYTE);
                if (ret < 0) {
                    // Kept for the caller; open reads it with getErrorCode.
                    errorCode = ret;
                    return false;
                }
                reset();
                skipFrames = (long) ms * sampleRate / 1000;
                return true;
            }
            reset();
            seekTarget = ms / 1000.0;
            return true;
        }

        /**
         * Clears decoder, resampler and pending data so nothing from the old position reaches
         * reads after the seek; the next convert rebuilds swr.
         */
        private void reset() {
            avcodec_flush_buffers(ctx);
            if (swr != null) {
                swr_free(swr);
                swr = null;
            }
            pendingPos = pendingLen = 0;
            inputEnded = finished = false;
            seekTarget = -1;
            skipFrames = 0;
        }

        /**
         * Reads up to frames frames of interleaved 16-bit PCM into buffer. Returns the frames read,
         * 0 at the end, or a negative FFmpeg error code.
         */
        public int read(byte[] buffer, int frames) {
            return read(buffer, 0, frames);
        }

        /** Like read(buffer, frames), into buffer from frame offset on. */
        public int read(byte[] buffer, int offset, int frames) {
            int start = offset * bytesPerFrame;
            // The request is clipped to the room left in buffer: a 4096-frame stereo buffer read
            // from offset 1000 for 4096 frames gives at most 3096.
            int wanted = start + Math.max(0, Math.min(frames, buffer.length / bytesPerFrame - offset)) * bytesPerFrame;
            int done = start;
            while (done < wanted) {
                if (pendingLen == 0) {
                    // Refills pending one decoded frame at a time; false means end of stream or an
                    // error.
                    if (finished || !decodeMore()) {
                        break;
                    }
                    continue;
                }
                int n = Math.min(wanted - done, pendingLen);
                System.arraycopy(pending, pendingPos, buffer, done, n);
                pendingPos += n;
                pendingLen -= n;
                done += n;
            }
            done -= start;
            // An error replaces the result only when no frame was copied. Partial data comes
            // first, and the kept code is returned on the next call.
            if (done == 0 && errorCode < 0) {
                return errorCode;
            }
            return done / bytesPerFrame;
        }

        /**
         * Drives FFmpeg's send/receive loop. It takes a frame if one is ready and otherwise reads
         * and sends another packet. When the demuxer ends, a null packet puts the decoder into
         * drain mode until it returns EOF. Returns true once pending holds bytes.
         */
        private boolean decodeMore() {
            while (true) {
                int ret = avcodec_receive_frame(ctx, frame);
                if (ret >= 0) {
                    convert(frame);
                    av_frame_unref(frame);
                    // A frame can yield no bytes, through resampler delay or frames skipped after
                    // a seek, so decoding goes on.
                    if (pendingLen > 0) {
                        return true;
                    }
                    continue;
                }
                if (ret == AVERROR_EOF()) {
                    if (swr != null) {
                        // Flushes samples the resampler still holds.
                        convert(null);
                    }
                    finished = true;
                    return pendingLen > 0;
                }
                // Any code other than EAGAIN ends decoding and is kept as the error.
                if (ret != EAGAIN) {
                    errorCode = ret;
                    finished = true;
                    return false;
                }
                // EAGAIN after the drain packet means nothing more will come.
                if (inputEnded) {
                    finished = true;
                    return false;
                }
                ret = av_read_frame(fmt, pkt);
                if (ret < 0) {
                    inputEnded = true;
                    avcodec_send_packet(ctx, null);
                    continue;
                }
                if (pkt.stream_index() == streamIndex) {
                    // A broken packet is skipped; the decoder resyncs on the next one.
                    avcodec_send_packet(ctx, pkt);
                }
                // Every packet is unreferenced after use, including those of other streams.
                av_packet_unref(pkt);
            }
        }

        /**
         * Converts one decoded frame, or with null drains the resampler, and appends the result to
         * pending. The resampler is rebuilt whenever format, rate or channel count change. The old
         * one is drained first so no samples are lost.
         */
        private void convert(AVFrame in) {
            if (in != null) {
                AVChannelLayout layout = in.ch_layout();
                int format = in.format();
                int rate = in.sample_rate() > 0 ? in.sample_rate() : ctx.sample_rate();
                if (swr == null || format != swrFormat || rate != swrRate || layout.nb_channels() != swrChannels) {
                    if (swr != null) {
                        convert(null);
                        swr_free(swr);
                    }
                    AVChannelLayout outLayout = new AVChannelLayout();
                    av_channel_layout_default(outLayout, channels);
                    AVChannelLayout inLayout = layout;
                    // A layout without known channels gets the default layout for its count.
                    if (layout.nb_channels() <= 0 || layout.order() == AV_CHANNEL_ORDER_UNSPEC) {
                        inLayout = new AVChannelLayout();
                        av_channel_layout_default(inLayout, Math.max(1, layout.nb_channels()));
                    }
                    swr = new SwrContext(null);
                    // Output is interleaved S16 at the chosen rate, in the default layout of the
                    // output channels.
                    swr_alloc_set_opts2(swr, outLayout, AV_SAMPLE_FMT_S16, sampleRate, inLayout, format, rate, 0, null);
                    if (inLayout.nb_channels() == 1 && channels == 2) {
                        // mono keeps its level on both channels (the default mix takes it down by 3 dB)
                        swr_set_matrix(swr, new double[]{1, 1}, 1);
                    }
                    if (swr_init(swr) < 0) {
                        swr_free(swr);
                        swr = null;
                        errorCode = AVERROR_EXTERNAL();
                        return;
                    }
                    swrFormat = format;
                    swrRate = rate;
                    swrChannels = layout.nb_channels();
                }
                if (seekTarget >= 0) {
                    long pts = in.best_effort_timestamp();
                    if (pts != AV_NOPTS_VALUE) {
                        // Frames between the decoded frame's start and the seek target are
                        // dropped. A target of 10.0 s and a frame at 9.8 s after startTime, at
                        // 44100 Hz, give 8820; a frame past the target gives 0.
                        skipFrames = Math.max(0, Math.round((seekTarget - (pts * timeBase - startTime)) * sampleRate));
                    }
                    // Only the first frame after a seek sets the skip.
                    seekTarget = -1;
                }
            }
            int inFrames = in != null ? in.nb_samples() : 0;
            // Room for the converted samples plus those the resampler holds, with 32 frames of
            // margin. out only grows, and outPlanes is pointed at the new buffer.
            int capacity = swr_get_out_samples(swr, inFrames) + 32;
            if (capacity > outFrames) {
                if (out != null) {
                    out.close();
                }
                outFrames = capacity;
                out = new BytePointer((long) outFrames * bytesPerFrame);
                outPlanes.put(0, out);
            }
            int n = in != null
                    ? swr_convert(swr, outPlanes, outFrames, in.extended_data(), inFrames)
                    : swr_convert(swr, outPlanes, outFrames, (PointerPointer<?>) null, 0);
            if (n <= 0) {
                return;
            }
            // A skip longer than one converted block carries over to later blocks.
            int skip = (int) Math.min(skipFrames, n);
            skipFrames -= skip;
            int bytes = (n - skip) * bytesPerFrame;
            if (bytes <= 0) {
                return;
            }
            // Moves the unread bytes to the front before appending.
            if (pendingPos > 0 && pendingLen > 0) {
                System.arraycopy(pending, pendingPos, pending, 0, pendingLen);
            }
            pendingPos = 0;
            // Grows to the exact size needed.
            if (pending.length < pendingLen + bytes) {
                byte[] grown = new byte[pendingLen + bytes];
                System.arraycopy(pending, 0, grown, 0, pendingLen);
                pending = grown;
            }
            // Copies only the frames after the skipped ones, then resets the position so later
            // copies count from the start.
            out.position((long) skip * bytesPerFrame).get(pending, pendingLen, bytes);
            out.position(0);
            pendingLen += bytes;
        }

        @Override
        public void close() {
            if (swr != null) {
                swr_free(swr);
                swr = null;
            }
            if (ctx != null) {
                avcodec_free_context(ctx);
                ctx = null;
            }
            if (fmt != null) {
                avformat_close_input(fmt);
                fmt = null;
            }
            if (pkt != null) {
                av_packet_free(pkt);
            }
            if (frame != null) {
                av_frame_free(frame);
            }
            if (out != null) {
                out.close();
                out = null;
            }
        }
    }

    /**
     * Encodes interleaved 16-bit PCM, either into a file (the muxer follows the extension) or, with
     * an OutputStream, as raw MP3 frames or ADTS AAC frames.
     */
    public static final class Encoder implements PcmSink, Closeable {
        private AVFormatContext oc;
        private AVStream stream;
        private AVCodecContext c;
        private SwrContext swr;
        private final AVFrame frame;
        private final AVPacket pkt;
        /**
         * oc and stream stay null in raw mode; raw is null in file mode.
         */
        private final OutputStream raw;
        private final boolean adts;
        private final int sampleRate;
        private final int channels;
        private final int frameSize;
        /**
         * Holds up to frameSize frames of S16 until a full codec frame is ready.
         */
        private final byte[] fifo;
        private int fifoFrames;
        private final BytePointer in;
        private final PointerPointer<BytePointer> inPlanes = new PointerPointer<>(1);
        /**
         * Timestamp in samples, since the codec time base is 1/sampleRate.
         */
        private long pts;
        private boolean finished;
        private byte[] packetBytes = new byte[0];

        /** Encodes into a file; format (see muxerFor) is used when the extension says nothing. */
        public Encoder(String path, int format, int sampleRate, int channels, int bitRate) throws IOException {
            this(path, muxerFor(path, format), null, sampleRate, channels, bitRate);
        }

        /** Writes raw frames of codec "mp3" or "aac" (ADTS) to out. */
        public Encoder(OutputStream out, String codec, int sampleRate, int channels, int bitRate) throws IOException {
            // Any codec other than "aac" gives MP3.
            this(null, "aac".equals(codec) ? "adts" : "mp3", out, sampleRate, channels, bitRate);
        }

        private Encoder(String path, String muxer, OutputStream raw, int sampleRate, int channels, int bitRate) throws IOException {
            this.raw = raw;
            // A raw AAC stream needs a hand-built ADTS header per packet; in file mode the adts
            // muxer writes its own.
            this.adts = raw != null && "adts".equals(muxer);
            frame = av_frame_alloc();
            pkt = av_packet_alloc();
            try {
                AVCodec enc = avcodec_find_encoder_by_name(encoderFor(muxer));
                if (enc == null) {
                    throw new DecodingException(AVERROR_ENCODER_NOT_FOUND(), "No encoder for " + muxer);
                }
                // The rate is snapped to one the codec lists; 0 or less asks for 44100.
                this.sampleRate = pickRate(enc, sampleRate > 0 ? sampleRate : 44100);
                // Anything but 1 channel becomes stereo.
                this.channels = channels == 1 ? 1 : 2;
                int ret;
                if (raw == null) {
                    // Missing parent directories are created before the muxer opens the file.
                    File parent = new File(path).getAbsoluteFile().getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    oc = new AVFormatContext(null);
                    ret = avformat_alloc_output_context2(oc, null, muxer, path);
                    if (ret < 0) {
                        oc = null;
                        throw new DecodingException(ret, "No muxer " + muxer + ": " + errorText(ret));
                    }
                    stream = avformat_new_stream(oc, null);
                }
                c = avcodec_alloc_context3(enc);
                c.sample_rate(this.sampleRate);
                av_channel_layout_default(c.ch_layout(), this.channels);
                IntPointer formats = enc.sample_fmts();
                // The first sample format the encoder lists, or S16 if none; swr converts to it.
                c.sample_fmt(formats != null && !formats.isNull() ? formats.get(0) : AV_SAMPLE_FMT_S16);
                if (bitRate > 0) {
                    c.bit_rate(bitRate);
                }
                c.time_base(av_make_q(1, this.sampleRate));
                // Containers that want codec headers out of band get the global-header flag before
                // the codec opens.
                if (oc != null && (oc.oformat().flags() & AVFMT_GLOBALHEADER) != 0) {
                    c.flags(c.flags() | AV_CODEC_FLAG_GLOBAL_HEADER);
                }
                ret = avcodec_open2(c, enc, (AVDictionary) null);
                if (ret < 0) {
                    throw new DecodingException(ret, "Can't open encoder: " + errorText(ret));
                }
                if (oc != null) {
                    avcodec_parameters_from_context(stream.codecpar(), c);
                    stream.time_base(c.time_base());
                    AVIOContext pb = new AVIOContext(null);
                    ret = avio_open(pb, path, AVIO_FLAG_WRITE);
                    if (ret < 0) {
                        throw new DecodingException(ret, "Can't write " + path + ": " + errorText(ret));
                    }
                    oc.pb(pb);
                    ret = avformat_write_header(oc, (AVDictionary) null);
                    if (ret < 0) {
                        throw new DecodingException(ret, "Can't write header: " + errorText(ret));
                    }
                }
                // Codecs without a fixed frame size get 1024-frame chunks.
                frameSize = c.frame_size() > 0 ? c.frame_size() : 1024;
                frame.nb_samples(frameSize);
                frame.format(c.sample_fmt());
                frame.sample_rate(this.sampleRate);
                av_channel_layout_copy(frame.ch_layout(), c.ch_layout());
                // The frame buffer is allocated once and reused by every encode.
                ret = av_frame_get_buffer(frame, 0);
                if (ret < 0) {
                    throw new DecodingException(ret, "No frame buffer: " + errorText(ret));
                }
                swr = new SwrContext(null);
                // Only the sample format changes here; rate and layout are the same on both sides.
                swr_alloc_set_opts2(swr, c.ch_layout(), c.sample_fmt(), this.sampleRate,
                        c.ch_layout(), AV_SAMPLE_FMT_S16, this.sampleRate, 0, null);
                ret = swr_init(swr);
                if (ret < 0) {
                    throw new DecodingException(ret, "No converter: " + errorText(ret));
                }
                fifo = new byte[frameSize * this.channels * 2];
                in = new BytePointer(fifo.length);
                inPlanes.put(0, in);
            } catch (IOException | RuntimeException e) {
                close();
                if (path != null) {
                    new File(path).delete();
                }
                throw e;
            }
        }

        /**
         * Nearest rate in the codec's zero-terminated list, the earlier one on a tie. Wanted 44000
         * against 48000, 44100, 32000 gives 44100; no list keeps wanted.
         */
        private static int pickRate(AVCodec enc, int wanted) {
            IntPointer rates = enc.supported_samplerates();
            if (rates == null || rates.isNull()) {
                return wanted;
            }
            int best = 0;
            for (int i = 0; rates.get(i) != 0; i++) {
                int r = rates.get(i);
                if (best == 0 || Math.abs(r - wanted) < Math.abs(best - wanted)) {
                    best = r;
                }
            }
            return best != 0 ? best : wanted;
        }

        /** The sample rate actually encoded (the nearest one the codec takes). */
        public int getSampleRate() {
            return sampleRate;
        }

        public int getChannels() {
            return channels;
        }

        /** Frames per codec frame. */
        public int getFrameSize() {
            return frameSize;
        }

        @Override
        public void write(byte[] pcm, int frames) throws IOException {
            int bytesPerFrame = channels * 2;
            int pos = 0;
            while (frames > 0) {
                int n = Math.min(frames, frameSize - fifoFrames);
                System.arraycopy(pcm, pos, fifo, fifoFrames * bytesPerFrame, n * bytesPerFrame);
                fifoFrames += n;
                pos += n * bytesPerFrame;
                frames -= n;
                if (fifoFrames == frameSize) {
                    encode(fifoFrames);
                }
            }
        }

        private void encode(int frames) throws IOException {
            // The encoder may still reference the frame's buffer, so it is made writable before
            // refilling.
            int ret = av_frame_make_writable(frame);
            if (ret < 0) {
                throw new DecodingException(ret, "Frame not writable: " + errorText(ret));
            }
            in.position(0).put(fifo, 0, frames * channels * 2);
            // The last frame from finish may be shorter than frameSize.
            frame.nb_samples(frames);
            swr_convert(swr, frame.extended_data(), frames, inPlanes, frames);
            frame.pts(pts);
            pts += frames;
            fifoFrames = 0;
            ret = avcodec_send_frame(c, frame);
            if (ret < 0) {
                throw new DecodingException(ret, "Encode failed: " + errorText(ret));
            }
            drain();
        }

        private void drain() throws IOException {
            // Takes every packet that is ready. In file mode the timestamps are rescaled to the
            // stream time base and the muxer takes the packet. In raw mode the bytes are copied
            // out, prefixed with an ADTS header if needed, and the packet is unreferenced.
            while (avcodec_receive_packet(c, pkt) >= 0) {
                if (oc != null) {
                    av_packet_rescale_ts(pkt, c.time_base(), stream.time_base());
                    pkt.stream_index(stream.index());
                    int ret = av_interleaved_write_frame(oc, pkt);
                    if (ret < 0) {
                        throw new DecodingException(ret, "Write failed: " + errorText(ret));
                    }
                } else {
                    int size = pkt.size();
                    if (packetBytes.length < size) {
                        packetBytes = new byte[size];
                    }
                    pkt.data().get(packetBytes, 0, size);
                    if (adts) {
                        raw.write(adtsHeader(size));
                    }
                    raw.write(packetBytes, 0, size);
                    av_packet_unref(pkt);
                }
            }
        }

        private byte[] adtsHeader(int size) {
            // ADTS sampling rate index table; a rate not listed keeps index 4, which is 44100
            // here.
            int[] rates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
            int index = 4;
            for (int i = 0; i < rates.length; i++) {
                if (rates[i] == sampleRate) {
                    index = i;
                }
            }
            // The frame length field counts the 7 header bytes too; channels are split across two
            // bytes.
            int length = size + 7;
            return new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) ((1 << 6) | (index << 2) | (channels >> 2)),
                    (byte) (((channels & 3) << 6) | (length >> 11)), (byte) ((length >> 3) & 0xFF),
                    (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC};
        }

        /** Encodes what is buffered, flushes the codec and closes the file. */
        @Override
        public void finish() throws IOException {
            // Runs once; a second call returns at once.
            if (finished) {
                return;
            }
            finished = true;
            if (fifoFrames > 0) {
                encode(fifoFrames);
            }
            // A null frame starts the codec flush; drain then collects the last packets.
            avcodec_send_frame(c, null);
            drain();
            if (oc != null) {
                int ret = av_write_trailer(oc);
                if (ret < 0) {
                    // Closes before throwing so native resources are not left open.
                    close();
                    throw new DecodingException(ret, "Can't write trailer: " + errorText(ret));
                }
            } else {
                raw.flush();
            }
            close();
        }

        @Override
        public void close() {
            // May run twice, once from finish and once from the caller's cleanup. oc, c and swr
            // are nulled, and the frames are checked with isNull before freeing.
            if (oc != null) {
                if (oc.pb() != null && !oc.pb().isNull()) {
                    avio_closep(oc.pb());
                }
                avformat_free_context(oc);
                oc = null;
            }
            if (c != null) {
                avcodec_free_context(c);
                c = null;
            }
            if (swr != null) {
                swr_free(swr);
                swr = null;
            }
            if (!frame.isNull()) {
                av_frame_free(frame);
            }
            if (!pkt.isNull()) {
                av_packet_free(pkt);
            }
        }
    }

    /** Changes the tempo of 16-bit PCM without changing its pitch (FFmpeg's atempo filter). */
    public static final class Tempo implements PcmSink, Closeable {
        /**
         * Receives the tempo-changed PCM.
         */
        private final PcmSink next;
        private final int channels;
        private final int sampleRate;
        private AVFilterGraph graph;
        /**
         * Filled in by avfilter_graph_create_filter; write feeds source, pull drains sink.
         */
        private final AVFilterContext source = new AVFilterContext(null);
        private final AVFilterContext sink = new AVFilterContext(null);
        private final AVFrame in;
        private final AVFrame out;
        private long pts;
        private byte[] buffer = new byte[0];

        public Tempo(PcmSink next, int sampleRate, int channels, float tempo) throws IOException {
            this.next = next;
            this.channels = channels;
            in = av_frame_alloc();
            out = av_frame_alloc();
            graph = avfilter_graph_alloc();
            // Any channel count other than 1 is described as stereo.
            String layout = channels == 1 ? "mono" : "stereo";
            AVFilterContext atempo = new AVFilterContext(null);
            AVFilterContext format = new AVFilterContext(null);
            // abuffer takes S16 at sampleRate with time base 1/sampleRate, so pts counts samples.
            int ret = avfilter_graph_create_filter(source, avfilter_get_by_name("abuffer"), "in",
                    "sample_rate=" + sampleRate + ":sample_fmt=s16:channel_layout=" + layout + ":time_base=1/" + sampleRate, null, graph);
            if (ret >= 0) {
                // Tempo is clamped to 0.5..100 and printed with Locale.US so the decimal point is
                // a dot: 1.25 becomes tempo=1.2500.
                ret = avfilter_graph_create_filter(atempo, avfilter_get_by_name("atempo"), "tempo",
                        String.format(Locale.US, "tempo=%.4f", Math.max(0.5f, Math.min(tempo, 100f))), null, graph);
            }
            if (ret >= 0) {
                // aformat turns the output back into S16 of the same layout and rate, so next gets
                // the format a plain sink would.
                ret = avfilter_graph_create_filter(format, avfilter_get_by_name("aformat"), "format",
                        "sample_fmts=s16:channel_layouts=" + layout + ":sample_rates=" + sampleRate, null, graph);
            }
            if (ret >= 0) {
                ret = avfilter_graph_create_filter(sink, avfilter_get_by_name("abuffersink"), "out", null, null, graph);
            }
            if (ret >= 0) {
                // Links source, atempo, format and sink in a chain; each step runs only if the one
                // before succeeded.
                ret = avfilter_link(source, 0, atempo, 0);
            }
            if (ret >= 0) {
                ret = avfilter_link(atempo, 0, format, 0);
            }
            if (ret >= 0) {
                ret = avfilter_link(format, 0, sink, 0);
            }
            if (ret >= 0) {
                ret = avfilter_graph_config(graph, null);
            }
            if (ret < 0) {
                close();
                throw new DecodingException(ret, "Tempo filter failed: " + errorText(ret));
            }
            this.sampleRate = sampleRate;
        }

        @Override
        public void write(byte[] pcm, int frames) throws IOException {
            if (frames <= 0) {
                return;
            }
            // The frame fields are set again on each write because unref clears them.
            in.format(AV_SAMPLE_FMT_S16);
            in.sample_rate(sampleRate);
            av_channel_layout_default(in.ch_layout(), channels);
            in.nb_samples(frames);
            // A fresh buffer for exactly frames samples on each write.
            int ret = av_frame_get_buffer(in, 0);
            if (ret < 0) {
                throw new DecodingException(ret, "No frame buffer: " + errorText(ret));
            }
            in.data(0).put(pcm, 0, frames * channels * 2);
            in.pts(pts);
            pts += frames;
            // The frame is unreferenced right after adding, whether or not that succeeded.
            ret = av_buffersrc_add_frame(source, in);
            av_frame_unref(in);
            if (ret < 0) {
                throw new DecodingException(ret, "Tempo failed: " + errorText(ret));
            }
            pull();
        }

        /**
         * Passes every frame the filter has ready on to next. Frame counts differ from the input,
         * about half as many at tempo 2.
         */
        private void pull() throws IOException {
            while (av_buffersink_get_frame(sink, out) >= 0) {
                int n = out.nb_samples();
                int bytes = n * channels * 2;
                if (buffer.length < bytes) {
                    buffer = new byte[bytes];
                }
                out.data(0).get(buffer, 0, bytes);
                av_frame_unref(out);
                next.write(buffer, n);
            }
        }

        @Override
        public void finish() throws IOException {
            // A null frame ends the input so atempo releases the samples it holds; the graph is
            // freed before next.finish flushes the sink behind it.
            av_buffersrc_add_frame(source, null);
            pull();
            close();
            next.finish();
        }

        @Override
        public void close() {
            if (graph != null) {
                avfilter_graph_free(graph);
                graph = null;
            }
            if (!in.isNull()) {
                av_frame_free(in);
            }
            if (!out.isNull()) {
                av_frame_free(out);
            }
        }
    }
}
