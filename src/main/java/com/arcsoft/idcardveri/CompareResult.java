/*
 * Holds the outcome of one feature comparison: the mapped score, an error code and a pass flag.
 * The setters are protected, so only this package or subclasses fill it. Unset fields keep the
 * Java defaults 0, 0 and false.
 */
package com.arcsoft.idcardveri;

/**
 * 比较结果
 */
public class CompareResult {

    private double result;
    private int errCode;
    private boolean isSuccess;

    public int getErrCode() {
        return errCode;
    }

    public double getResult() {
        return result;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    protected void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    protected void setResult(double result) {
        this.result = result;
    }

    protected void setSuccess(boolean success) {
        isSuccess = success;
    }
}
