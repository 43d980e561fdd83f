/*
 * Base for the offline-code checks. It holds the cached pay list that a subclass is built with,
 * plus a result slot. It also reads and writes two shared-preference values, a generate counter
 * and a prohibit flag, which the subclasses read under the same keys. Each subclass decides the
 * outcome in checkGenerate.
 */
package brameza.commerce.views.offline_qrcode_tsm.check;

import brameza.commerce.utils.PrefsUtils;
import brameza.commerce.views.offline_qrcode_tsm.model.V2PayList;

public abstract class AbstractCheckGenerate {
    public final String countKey = "key_offline_code_generate_count";
    public final String prohibitKey = "key_offline_code_40024";
    private final V2PayList payList;
    private CheckGenerateEnum result;

    public AbstractCheckGenerate(V2PayList payList) {
        this.payList = payList;
    }

    public V2PayList getPayList() {
        return this.payList;
    }

    /**
     * Returns OFFLINENUMBER minus the stored count, so "10" with a count of 3 gives 7. It needs a
     * non-null pay list whose OFFLINENUMBER is numeric text.
     */
    public int getRemainingCount() {
        return Integer.parseInt(this.payList.getObj().getOFFLINENUMBER()) - PrefsUtils.getInt("key_offline_code_generate_count");
    }

    public CheckGenerateEnum getResult() {
        return this.result;
    }

    public void setResult(CheckGenerateEnum result) {
        this.result = result;
    }

    public AbstractCheckGenerate setProhibited(boolean prohibited) {
        PrefsUtils.putBoolean("key_offline_code_40024", prohibited);
        return this;
    }

    public String getErrorMessage() {
        return "";
    }

    public abstract CheckGenerateEnum checkGenerate();
}
