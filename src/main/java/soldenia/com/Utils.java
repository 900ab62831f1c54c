/*
 * Static helpers for threshold statistics: noise filtering, mean and population variance, a
 * percentile plus deviation threshold, and comment strings built from it, plus file readers and
 * date helpers. getThresholdComment calls getThreshold, which filters and sorts the caller's list
 * in place. The comment's range and outlier count therefore describe the cleaned, ascending
 * values.
 */
package soldenia.com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Utils {

	static double SANE_UPPER_LIMIT = Math.pow(10, 6); // check values greater
														// than 1 million for
														// infinity check

	public static ArrayList<Double> getDataFromFile(File f) throws Exception {

		// Expects one number per line; a blank or non-numeric line throws NumberFormatException,
		// and "NaN" lines are skipped.
		try (BufferedReader vreader = new BufferedReader(new FileReader(f))) {

			ArrayList<Double> data = new ArrayList<Double>();
			String line;
			while ((line = vreader.readLine()) != null) {

				Double d = Double.parseDouble(line.trim());
				if (!d.isNaN()) {
					data.add(d);
				}
			}
			return data;
		}
	}

	public static HashMap<String, String> readProperties(String file, String splitter) throws Exception {
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			HashMap<String, String> map = new HashMap<String, String>();
			String line;

			while ((line = br.readLine()) != null) {

				// splitter is a regex, and the limit of 2 keeps later separators inside the value.
				// A line without the separator throws ArrayIndexOutOfBoundsException, and for a
				// repeated key the later line wins.
				String[] keyvalpair = line.split(splitter, 2);
				map.put(keyvalpair[0], keyvalpair[1]);
			}
			return map;
		}
	}

	/**
	 * Percentage of non-NaN entries equal to N. For [1, 2, 2, NaN] and N = 2 that is 2 / 3 * 100 ≈
	 * 66.67, and an all-NaN or empty list gives 0.
	 */
	public static double percCountOf(ArrayList<Double> data, double N) {
		int n = 0, x = 0;
		for (Double d : data) {
			if (!d.isNaN()) {

				if (d.equals(N)) {
					x++;
				}
				n++;
			}
		}
		if (n == 0)
			return 0;
		return (double) x / n * 100;
	}

	public static double getMean(ArrayList<Double> data) {
		double mean = 0.0;
		int n = 0;
		for (Double d : data) {
			if (!d.isNaN()) {

				mean += d;
				n++;
			}
		}
		if (n == 0)
			return 0;
		return mean / n;
	}

	public static double getVariance(ArrayList<Double> data) {
		double mean = getMean(data);
		return getVariance(data, mean);
	}

	/**
	 * Population variance over the non-NaN entries. An empty list gives 0/0 = NaN, unlike getMean,
	 * which returns 0.
	 */
	public static double getVariance(ArrayList<Double> data, double mean) {
		int n = 0;
		double variance = 0;
		for (Double d : data) {
			if (!d.isNaN()) {

				variance += (d - mean) * (d - mean);
				n++;
			}
		}
		return variance / (n);
	}

	// removes NaN, Infinity, negative values and values outside [LL, UL] from a given list
	
	public static void removeNoise(ArrayList<Double> values, double LL, double UL) {
		if (values.size() == 0)
			return;
		for (int i = 0; i < values.size(); i++) {

			if (values.get(i).isNaN() || values.get(i) < 0 || values.get(i).isInfinite() || values.get(i) > UL || values.get(i) < LL) {
				// Removing shifts the next element into slot i, so i is stepped back to test that
				// element too. Values equal to LL or UL are kept.
				values.remove(i--);
			}
		
		}
	}

	public static ThresholdData getThresholdComment(ArrayList<Double> values, double uxfactor, double lxfactor, int yfactor) {

		ArrayList<Double> thresholdList = getThreshold(values, uxfactor, lxfactor, yfactor);
		double uTh = thresholdList.get(1);
		double lTh = thresholdList.get(0);

		int count = 0; 
		
		// Counts values strictly above uTh. Perc is NaN when the list is empty, but it is only
		// used inside the non-empty branch.
		for (int i = values.size() - 1; i >= 0; i--) {
			if (!(uTh >= values.get(i))) {
				count++;
			}
		}

		double Perc = count * 100.0 / values.size();

		// Floors to three decimals, for example 12.34567 becomes 12.345.
		String RoundOffPerc = Math.floor(Perc * 1000) / 1000 + "";
		String RoundOffTh = Math.floor(uTh * 1000) / 1000 + "";

		String Comment;
		ThresholdData thresholdData = new ThresholdData();

		if (values.size() > 0) {
			Comment = "Range : " + "(" + values.get(0) + " -> " + values.get(values.size() - 1) + ")"
					+ "\nThreshold = " + RoundOffTh + "\nNumber of outliers according to Threshold : " + count
					+ " out of " + values.size() + " = " + RoundOffPerc + "%";
			thresholdData.setThCommentGui(Comment);

			// The machine form is split on commas and pipes by DbConnectTSDB, so its separators
			// must stay in this order.
			Comment = "Range:(" + values.get(0) + " -> " + values.get(values.size() - 1) + ")" + "," + "Threshold : "
					+ RoundOffTh + "," + "Number of outliers according to Threshold : " + count + " out of "
					+ values.size() + " = " + RoundOffPerc + "%" + '|' + Math.floor(lTh * 1000) / 1000 + '|'
					+ Math.floor(uTh * 1000) / 1000;
			thresholdData.setThComment(Comment);
		} else {
			Comment = "NA";
			thresholdData.setThComment(Comment);
			thresholdData.setThCommentGui(Comment);
		}

		return thresholdData;

	}

	public static ThresholdData getThresholdComment(ArrayList<Double> values, double uxfactor, double lxfactor, int yfactor, double LL, double UL) {

		// Same as the overload above, except that samples outside [LL, UL] are filtered out
		// instead of those above SANE_UPPER_LIMIT.
		ArrayList<Double> thresholdList = getThreshold(values, uxfactor, lxfactor, yfactor,LL,UL);
		double uTh = thresholdList.get(1);
		double lTh = thresholdList.get(0);

		int count = 0; 
		
		for (int i = values.size() - 1; i >= 0; i--) {
			if (!(uTh >= values.get(i))) {
				count++;
			}
		}

		double Perc = count * 100.0 / values.size();

		String RoundOffPerc = Math.floor(Perc * 1000) / 1000 + "";
		String RoundOffTh = Math.floor(uTh * 1000) / 1000 + "";

		String Comment;
		ThresholdData thresholdData = new ThresholdData();

		if (values.size() > 0) {
			Comment = "Range : " + "(" + values.get(0) + " -> " + values.get(values.size() - 1) + ")"
					+ "\nThreshold = " + RoundOffTh + "\nNumber of outliers according to Threshold : " + count
					+ " out of " + values.size() + " = " + RoundOffPerc + "%";
			thresholdData.setThCommentGui(Comment);

			Comment = "Range:(" + values.get(0) + " -> " + values.get(values.size() - 1) + ")" + "," + "Threshold : "
					+ RoundOffTh + "," + "Number of outliers according to Threshold : " + count + " out of "
					+ values.size() + " = " + RoundOffPerc + "%" + '|' + Math.floor(lTh * 1000) / 1000 + '|'
					+ Math.floor(uTh * 1000) / 1000;
			thresholdData.setThComment(Comment);
		} else {
			Comment = "NA";
			thresholdData.setThComment(Comment);
			thresholdData.setThCommentGui(Comment);
		}

		return thresholdData;

	}

	public static ArrayList<Double> getThreshold(ArrayList<Double> values, double uxfactor, double lxfactor,
			int yfactor) {

		removeNoise(values, -1, SANE_UPPER_LIMIT);

		ArrayList<Double> thresholdList = new ArrayList<Double>();

		// [-1.0, -1.0] marks an empty list; getThresholdComment then writes "NA".
		if (values.size() == 0) {
			thresholdList.add(-1.0);
			thresholdList.add(-1.0);
			return thresholdList;
		}
		values.sort(null);

		double mean = getMean(values);
		double variance = getVariance(values, mean);
		// Takes the sorted value at index floor(n * factor) and adds or subtracts yfactor standard
		// deviations. For [1, 2, 3, 4], uxfactor 0.75 picks index 3 (value 4); with variance 1.25
		// and yfactor 2, uTh ≈ 4 + 2.236 = 6.236. uxfactor and lxfactor must be below 1 to keep
		// the index in range.
		double uTh = values.get((int) (values.size() * uxfactor)) + yfactor * Math.sqrt(variance);
		double lTh = values.get((int) (values.size() * lxfactor)) - yfactor * Math.sqrt(variance);

		thresholdList.add(lTh);

		thresholdList.add(uTh);

		return thresholdList;
	}

	public static ArrayList<Double> getThreshold(ArrayList<Double> values, double uxfactor, double lxfactor,
			int yfactor, double LL, double UL) {

		removeNoise(values, LL, UL);

		ArrayList<Double> thresholdList = new ArrayList<Double>();

		if (values.size() == 0) {
			thresholdList.add(-1.0);
			thresholdList.add(-1.0);
			return thresholdList;
		}
		values.sort(null);

		double mean = getMean(values);
		double variance = getVariance(values, mean);
		double uTh = values.get((int) (values.size() * uxfactor)) + yfactor * Math.sqrt(variance);
		double lTh = values.get((int) (values.size() * lxfactor)) - yfactor * Math.sqrt(variance);

		thresholdList.add(lTh);

		thresholdList.add(uTh);

		return thresholdList;
	}

	/**
	 * Formats in the JVM's default time zone as MM/dd/yyyy HH:mm:ss.
	 */
	public static String MillisToDate(Long timestamp) throws ParseException{
		SimpleDateFormat sf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = new Date(timestamp);
		return sf.format(date);
	}
	
	/**
	 * True only when the timestamp is strictly later than the current time.
	 */
	public static Boolean compareDatesWithSystem(Long timestamp) throws ParseException{
		Date date = new Date(timestamp);
		Date sysDate =  new Date(System.currentTimeMillis());
		return date.after(sysDate);
	}
}
