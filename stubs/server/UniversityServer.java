/*
 * Stand-in for the university's server, which can't be had here. It answers the app's requests
 * (http://host:port/api/X.php?...) with JSON computed from the tab-separated data files beside it
 * and serves the news images. Run it alone from the project's root:
 *     java stubs/server/UniversityServer.java [port]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class UniversityServer {

	static final String API = "/api/";
	static final Path DATA = Paths.get("stubs", "server");
	static final Path KEY = Paths.get("src", "main", "assets", "key.dat");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("University server stand-in at http://127.0.0.1:"
				+ server.getAddress().getPort() + API);
	}

	/** Starts serving on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", UniversityServer::handle);
		server.start();
		return server;
	}

	static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + API;
		byte[] body;
		int status = 200;
		try {
			body = json(answer(path.substring(path.lastIndexOf('/') + 1), q, base)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		} catch (IllegalArgumentException unknown) {
			Path image = DATA.resolve("images").resolve(path.substring(path.lastIndexOf('/') + 1));
			if (path.startsWith(API + "images/") && Files.isRegularFile(image)) {
				body = Files.readAllBytes(image);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			} else {
				body = "Not found".getBytes(StandardCharsets.UTF_8);
				status = 404;
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Object answer(String page, Map<String, String> q, String base) throws IOException {
		String studentId = q.getOrDefault("studentId", "");
		switch (page) {
		case "Login.php":
			return login(q.getOrDefault("registerNo", ""), q.getOrDefault("pass", ""));
		case "NewsAndEventsEnhanced.php":
			return news(studentId, base);
		case "Notification.php":
			return notification(number(q.get("previousId")), number(q.get("previousNewsId")), base);
		case "Attendance.php":
			return attendance(studentId);
		case "AbsenceDetails.php":
			return absenceDays(studentId);
		case "AbsenceDetailsExtra.php":
			return absencePeriods(studentId, q.getOrDefault("dt", ""));
		case "RegularSemesterList.php":
			return semesters(studentId, "Regular");
		case "SupplementarySemesterList.php":
			return semesters(studentId, "Supplementary");
		case "RegularMarksCard.php":
			return marksCard(studentId, q.getOrDefault("examId", ""), false);
		case "SupplementaryMarksCard.php":
			return marksCard(studentId, q.getOrDefault("examId", ""), true);
		case "TimeTable.php":
			return timetable(q.getOrDefault("classId", ""));
		default:
			throw new IllegalArgumentException(page);
		}
	}

	// students.tsv: studentId registerNo password name classId
	static Map<String, Object> login(String registerNo, String pass) throws IOException {
		for (String[] s : rows("students.tsv")) {
			if (s[1].equals(registerNo) && s[2].equals(decrypt(pass))) {
				return obj("Authenticated", "true", "studentId", s[0], "classId", s[4],
						"Student Name", s[3], "aggAttenPerc", aggregateAttendance(s[0]));
			}
		}
		return obj("Authenticated", "false");
	}

	/** The password as the app sends it: Base64 of DES/ECB/PKCS5Padding with the key in key.dat. */
	static String decrypt(String pass) {
		try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(KEY))) {
			Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
			des.init(Cipher.DECRYPT_MODE, (SecretKey) in.readObject());
			return new String(des.doFinal(Base64.getMimeDecoder().decode(pass)), StandardCharsets.UTF_8);
		} catch (Exception notOurs) {
			return null;
		}
	}

	// attendance.tsv: studentId code type held attended ("null" code: extra-curricular)
	static String aggregateAttendance(String studentId) throws IOException {
		int held = 0, attended = 0;
		for (String[] a : rows("attendance.tsv")) {
			if (a[0].equals(studentId)) {
				held += Integer.parseInt(a[3]);
				attended += Integer.parseInt(a[4]);
			}
		}
		return percent(attended, held);
	}

	static Map<String, Object> attendance(String studentId) throws IOException {
		Map<String, String> names = subjectNames();
		Map<String, Map<String, Object>> subjects = new LinkedHashMap<>();
		List<Object> codes = new ArrayList<>();
		int held = 0, attended = 0;
		for (String[] a : rows("attendance.tsv")) {
			if (!a[0].equals(studentId)) {
				continue;
			}
			int h = Integer.parseInt(a[3]), at = Integer.parseInt(a[4]);
			Map<String, Object> subject = subjects.get(a[1]);
			if (subject == null) {
				subject = obj("TotalSubjectClasses", 0, "TotalSubjectClassesAtt", 0);
				subjects.put(a[1], subject);
				codes.add(nullable(a[1]));
			}
			int subjectHeld = (Integer) subject.get("TotalSubjectClasses") + h;
			int subjectAttended = (Integer) subject.get("TotalSubjectClassesAtt") + at;
			subject.put("TotalSubjectClasses", subjectHeld);
			subject.put("TotalSubjectClassesAtt", subjectAttended);
			subject.put("SubjectLevelPercentage", percent(subjectAttended, subjectHeld));
			subject.put(a[2], obj("SubjectName", names.get(a[1]), "AttendanceType", a[2],
					"SubjectClassesHeld", h, "SubjectClassesAttended", at,
					"SubjectClassesAttendedPercentage", percent(at, h)));
			held += h;
			attended += at;
		}
		Map<String, Object> answer = obj("TotalClasses", held, "totalClassesPresent", attended,
				"TotalPercentage", percent(attended, held), "AllCodes", codes);
		answer.putAll(subjects);
		return answer;
	}

	// absences.tsv: studentId date period code coCurricular
	static List<Object> absenceDays(String studentId) throws IOException {
		Map<String, Integer> periods = new TreeMap<>();
		for (String[] a : rows("absences.tsv")) {
			if (a[0].equals(studentId)) {
				periods.merge(a[1], 1, Integer::sum);
			}
		}
		List<Object> days = new ArrayList<>();
		for (Map.Entry<String, Integer> day : periods.entrySet()) {
			String name = LocalDate.parse(day.getKey()).getDayOfWeek().name();
			days.add(obj("Date", day.getKey(), "Day", name.charAt(0) + name.substring(1).toLowerCase(Locale.ROOT),
					"Count", day.getValue()));
		}
		return days;
	}

	static List<Object> absencePeriods(String studentId, String date) throws IOException {
		List<Object> periods = new ArrayList<>();
		for (String[] a : rows("absences.tsv")) {
			if (a[0].equals(studentId) && a[1].equals(date)) {
				periods.add(obj("Code", a[3], "Date", a[1], "Period", a[2], "CoCurricular", a[4]));
			}
		}
		return periods;
	}

	// exams.tsv: examId studentId kind classId courseId batch schemeNo semesterNo month year
	static List<Object> semesters(String studentId, String kind) throws IOException {
		List<Object> exams = new ArrayList<>();
		for (String[] e : rows("exams.tsv")) {
			if (e[1].equals(studentId) && e[2].equals(kind)) {
				Map<String, Object> exam = obj("Class ID", e[3], "Course ID", e[4], "Exam ID", e[0],
						"Month Of Exam", Integer.parseInt(e[8]), "Scheme No", e[6], "Semester No", e[7],
						"Year Of Exam", e[9]);
				if (kind.equals("Regular")) {
					exam.put("Batch", e[5]);
				}
				exams.add(exam);
			}
		}
		return exams;
	}

	// marks.tsv: examId code type obtained max; a subject below 40% fails
	static Map<String, Object> marksCard(String studentId, String examId, boolean supplementary) throws IOException {
		boolean own = false;
		for (String[] e : rows("exams.tsv")) {
			own |= e[0].equals(examId) && e[1].equals(studentId);
		}
		Map<String, String> names = subjectNames();
		Map<String, List<Object>> details = obj("Theory", new ArrayList<>(), "Practical", new ArrayList<>(),
				"Other", new ArrayList<>());
		int obtained = 0, max = 0;
		double points = 0;
		boolean failed = false;
		for (String[] m : own ? rows("marks.tsv") : new ArrayList<String[]>()) {
			if (!m[0].equals(examId)) {
				continue;
			}
			int o = Integer.parseInt(m[3]), x = Integer.parseInt(m[4]);
			double p = 100.0 * o / x;
			int gradePoint = p >= 90 ? 10 : p >= 80 ? 9 : p >= 70 ? 8 : p >= 60 ? 7 : p >= 50 ? 6 : p >= 40 ? 5 : 0;
			String grade = new String[] { "F", "", "", "", "", "C", "B", "B+", "A", "A+", "O" }[gradePoint];
			Map<String, Object> subject = obj("Subject Name", names.get(m[1]), "Subject Code", m[1],
					"Subject Total Obtained Marks", o, "Subject Total Max Marks", x,
					m[2].equals("Other") ? "Grade" : m[2] + " Grade", grade);
			if (!m[2].equals("Other")) {
				subject.put("Type", m[2]);
			}
			details.get(m[2]).add(subject);
			obtained += o;
			max += x;
			points += gradePoint * x;
			failed |= gradePoint == 0;
		}
		double percentage = max == 0 ? 0 : 100.0 * obtained / max;
		String resultClass = failed || percentage < 40 ? "Failed" : supplementary ? "Completed"
				: percentage >= 70 ? "First Class with distinction" : percentage >= 60 ? "First Class"
				: percentage >= 50 ? "Second Class" : "Pass Class";
		return obj("Obtained Marks", obtained, "Total Marks", max, "Result Class", resultClass,
				"Percentage", String.valueOf(percentage),
				"Grade Point", String.format(Locale.ROOT, "%.2f", max == 0 ? 0 : points / max),
				"Semester Theory Subjects Details", details.get("Theory"),
				"Semester Practical Subjects Details", details.get("Practical"),
				"Semester Other Subjects Details", details.get("Other"));
	}

	// timetable.tsv: classId day period code start end room block ("null": none)
	static List<Object> timetable(String classId) throws IOException {
		Map<String, String> names = subjectNames();
		List<Object> periods = new ArrayList<>();
		for (String[] t : rows("timetable.tsv")) {
			if (t[0].equals(classId)) {
				periods.add(obj("WeekDay", t[1], "PeriodName", "Period" + t[2], "SubjectName", names.get(t[3]),
						"Code", t[3], "PeriodStart", t[4] + ":00", "PeriodEnd", t[5] + ":00",
						"RoomNo", nullable(t[6]), "BlockNo", nullable(t[7])));
			}
		}
		return periods;
	}

	// categories.tsv: id name removedAtNews (0: not removed; else the news id the removal came with)
	// news.tsv: id categoryId top title description image icon dateFrom dateTo
	static Map<String, Object> news(String studentId, String base) throws IOException {
		Map<String, Object> answer = notification(0, 0, base);
		answer.remove("NewsAndEventsCategoryUpdateInc");
		answer.remove("NewsAndEventsCategoryUpdateDec");
		Map<?, ?> news = (Map<?, ?>) answer.get("News And Events");
		int top = 0;
		for (String[] n : rows("news.tsv")) {
			if (n[2].equals("1") && news.containsKey(n[1])) {
				top = Math.max(top, Integer.parseInt(n[0]));
			}
		}
		answer.put("TopNewsId", top);
		for (String[] s : rows("students.tsv")) {
			if (s[0].equals(studentId)) {
				answer.put("AttendanceAgg", obj("aggAttenPerc", aggregateAttendance(studentId)));
			}
		}
		return answer;
	}

	/** What is newer than the ids the app knows, and the categories removed since. */
	static Map<String, Object> notification(int previousId, int previousNewsId, String base) throws IOException {
		List<Object> categories = new ArrayList<>(), added = new ArrayList<>(), removed = new ArrayList<>();
		Map<String, String> names = new LinkedHashMap<>();
		int maxCategoryId = 0, maxNewsId = 0;
		for (String[] c : rows("categories.tsv")) {
			int id = Integer.parseInt(c[0]);
			maxCategoryId = Math.max(maxCategoryId, id);
			Map<String, Object> category = obj("CategoryId", c[0], "CategoryName", c[1]);
			if (c[2].equals("0")) {
				categories.add(category);
				names.put(c[0], c[1]);
				if (id > previousId) {
					added.add(category);
				}
			} else if (id <= previousId && Integer.parseInt(c[2]) > previousNewsId) {
				removed.add(category);
			}
		}
		Map<String, List<Object>> news = new TreeMap<>();
		for (String[] n : rows("news.tsv")) {
			int id = Integer.parseInt(n[0]);
			maxNewsId = Math.max(maxNewsId, id);
			if (id > previousNewsId && names.containsKey(n[1])) {
				news.computeIfAbsent(n[1], k -> new ArrayList<>()).add(0, obj("NewsId", id, "eventTitle", n[3],
						"eventDescription", n[4], "event_image", base + "images/" + n[5],
						"icon_image", base + "images/" + n[6], "news_events_categoryName", names.get(n[1]),
						"news_events_categoryId", Integer.parseInt(n[1]), "top_news", Integer.parseInt(n[2]),
						"dateFrom", n[7], "dateTo", n[8]));
			}
		}
		return obj("MaxNewsId", maxNewsId, "MaxCategoryId", maxCategoryId, "NewsAndEventsCategory", categories,
				"NewsAndEventsCategoryUpdateInc", added, "NewsAndEventsCategoryUpdateDec", removed,
				"News And Events", news);
	}

	// subjects.tsv: code name
	static Map<String, String> subjectNames() throws IOException {
		Map<String, String> names = new LinkedHashMap<>();
		for (String[] s : rows("subjects.tsv")) {
			names.put(s[0], s[1]);
		}
		return names;
	}

	/** A data file's rows, its first line (the column names) left out. */
	static List<String[]> rows(String file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		List<String> lines = Files.readAllLines(DATA.resolve(file), StandardCharsets.UTF_8);
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t"));
			}
		}
		return rows;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	static int number(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException notANumber) {
			return 0;
		}
	}

	static String percent(int part, int whole) {
		return String.format(Locale.ROOT, "%.2f", whole == 0 ? 0 : 100.0 * part / whole);
	}

	static Object nullable(String value) {
		return value.equals("null") ? null : value;
	}

	@SuppressWarnings("unchecked")
	static <V> Map<String, V> obj(Object... keysAndValues) {
		Map<String, V> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], (V) keysAndValues[i + 1]);
		}
		return map;
	}

	static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return out.length() == 0 ? "{}" : out.append('}').toString();
		}
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				out.append(out.length() == 0 ? "[" : ",").append(json(item));
			}
			return out.length() == 0 ? "[]" : out.append(']').toString();
		}
		if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}
}
