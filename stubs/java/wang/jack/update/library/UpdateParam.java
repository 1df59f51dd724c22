// Plain stand-in for the outside library wang.jack.update.library (update check), written from this app's calls.
package wang.jack.update.library;

import android.content.Context;

/**
 * 一次检查更新的选项。
 */
public class UpdateParam {
    private final boolean mUpdatePrompt;

    private UpdateParam(Builder builder) {
        mUpdatePrompt = builder.mUpdatePrompt;
    }

    /** 已是最新版本或检查失败时是否提示用户 */
    public boolean isUpdatePrompt() {
        return mUpdatePrompt;
    }

    public static class Builder {
        private boolean mUpdatePrompt;

        public Builder(Context context) {
        }

        public Builder setUpdatePrompt(boolean updatePrompt) {
            mUpdatePrompt = updatePrompt;
            return this;
        }

        public UpdateParam build() {
            return new UpdateParam(this);
        }
    }
}
