/*
 * Exposes one channel's number, frequency, sample index range, and per-sample Sv and LogSv values,
 * which can be read and written.
 */
package no.privenix.api.korona;

@SuppressWarnings("unused")
public interface Channel {

    int getChannelNumber();
    double getFrequency();

    int getBeginSampleIndex();
    int getEndSampleIndex();

    double getSv(int sn);
    void setSv(int sn, double Sv);

    double getLogSv(int sn);
    void setLogSv(int sn, double LogSv);
}
