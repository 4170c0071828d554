/*
 * Four enums pair each constant with a fixed integer code, read through a public field or a
 * matching getter. In all four, each code equals the constant's declaration position, but it is
 * set explicitly, so reordering constants does not change it.
 */
package com.alvotec;

public class CodecSettings {

    public enum ConfigKey {
        /**
         * Indices run contiguously from 0 to 16, video keys first (0 to 11) and then audio keys
         * (12 to 16), so a new key needs the next free index to keep the range without gaps.
         */
        VideoCodecIdKey(0),
        VideoWidthKey(1),
        VideoHeightKey(2),
        VideoFormatKey(3),
        VideoStrategyKey(4),
        VideoQualityKey(5),
        VideoGopSizeKey(6),
        VideoBpsKey(7),
        VideoFpsKey(8),
        VideoAlignKey(9),
        VideoRotateKey(10),
        VideoCrfKey(11),
        AudioCodecIdKey(12),
        AudioSampleRateKey(13),
        AudioChannelsKey(14),
        AudioFormatKey(15),
        AudioBitRateKey(16);

        public int index;

        ConfigKey(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    public enum QualityLevel {
        /**
         * Levels count up as quality drops, from 0 for Super to 5 for ExtraPoor.
         */
        Super(0),//超高品质
        High(1),//高品质
        Meidan(2),//中等品质
        Low(3),//低品质
        Poor(4),//较差品质
        ExtraPoor(5);//超差品质

        public int level;
        QualityLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    public enum AudioEncoderType {
        SoftAAC(0),//软件AAC
        HardwareAAC(1),//硬件AAC
        PCM(2);//PCM音频
        public int type;
        AudioEncoderType(int type) {
            this.type = type;
        }
        public int getType() {
            return type;
        }
    }

    public enum H264CodecType {
        /**
         * Modes number the four constants 0 through 3 in declaration order.
         */
        ALIVC_CODEC_H264_HARDWARE(0),
        ALIVC_CODEC_H264_OPENH264(1),
        ALIVC_CODEC_H264_FFMPEG(2),
        ALIVC_CODEC_H264_ADAPTIVE(3);

        public int mode;

        H264CodecType(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

}
