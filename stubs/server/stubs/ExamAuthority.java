package stubs;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Working replacement for the exam authority's pages (www.heao.gov.cn), computed from
 * stubs/data/news.tsv, candidates.tsv and lines.tsv.
 */
class ExamAuthority {
	// candidates.tsv 的列
	static final int ZKZH = 0, SFZH = 1, BMXH = 2, NAME = 3, YEAR = 4, KELEI = 5, SCORES = 6, SCHOOL = 10, MAJOR = 11, PICI = 12;
	static final String[] SUBJECTS = { "语文", "数学", "外语", "综合" };

	static StubServer.Reply route(String path, Map<String, String> query, Map<String, String> form, Map<String, String> gbQuery)
			throws IOException {
		switch (path) {
		case "/showClassify/default.aspx":
			return StubServer.Reply.html(newsList());
		case "/ShowClassify/ShowNews.aspx":
			return article(query.getOrDefault("id", ""));
		case "/datacenter/pages/PZTJFSD.aspx":
			String page = scoreBands(gbQuery.getOrDefault("ddlNF", ""), gbQuery.getOrDefault("ddlKL", ""), gbQuery.getOrDefault("ddlPC", ""));
			return new StubServer.Reply("200 OK", "text/html; charset=gb2312", page.getBytes(Charset.forName("GB2312")));
		case "/datacenter/pages/CJCX.aspx":
			return StubServer.Reply.html(page(scoreResult(find(form))));
		case "/datacenter/pages/LQCX.aspx":
			return StubServer.Reply.html(page(admitResult(find(form))));
		case "/datacenter/pages/LQYX.aspx":
			return StubServer.Reply.html(page(admitSchools()));
		default:
			return StubServer.NOT_FOUND;
		}
	}

	static String page(String body) {
		return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
	}

	static String newsList() throws IOException {
		StringBuilder list = new StringBuilder("<div id=\"top\">河南省教育考试院</div><div id=\"content\"><ul>");
		for (String[] news : StubServer.rows("news.tsv")) {
			list.append("<li><a href=\"/ShowClassify/ShowNews.aspx?id=").append(news[0]).append("\">").append(news[2])
					.append("</a> <span>").append(news[1]).append("</span></li>");
		}
		return page(list.append("</ul></div>").toString());
	}

	static StubServer.Reply article(String id) throws IOException {
		for (String[] news : StubServer.rows("news.tsv")) {
			if (news[0].equals(id)) {
				return StubServer.Reply.html(page("<div class=\"Content\"><h3>" + news[2] + "</h3><p>" + news[1] + "</p><p>" + news[3]
						+ "</p><p><a href=\"/HEAOFiles/news" + id + ".doc\">附件下载</a></p></div>"));
			}
		}
		return StubServer.NOT_FOUND;
	}

	/** The candidate whose exam number, ID number and registration number all match, or null. */
	static String[] find(Map<String, String> form) throws IOException {
		for (String[] c : StubServer.rows("candidates.tsv")) {
			if (c[ZKZH].equals(form.get("zkzh")) && c[SFZH].equalsIgnoreCase(String.valueOf(form.get("sfzh")))
					&& c[BMXH].equals(form.get("bmxh"))) {
				return c;
			}
		}
		return null;
	}

	static int total(String[] c) {
		int sum = 0;
		for (int i = 0; i < SUBJECTS.length; i++) {
			sum += Integer.parseInt(c[SCORES + i]);
		}
		return sum;
	}

	static String scoreResult(String[] c) {
		if (c == null) {
			return "<div class=\"result\">未查询到该考生的成绩，请核对准考证号、身份证号和报名序号</div>";
		}
		StringBuilder table = new StringBuilder("<div class=\"result\"><table><tr><th>姓名</th><td>" + c[NAME] + "</td></tr>"
				+ "<tr><th>准考证号</th><td>" + c[ZKZH] + "</td></tr><tr><th>科类</th><td>" + c[KELEI] + "</td></tr>");
		for (int i = 0; i < SUBJECTS.length; i++) {
			table.append("<tr><th>").append(SUBJECTS[i]).append("</th><td>").append(c[SCORES + i]).append("</td></tr>");
		}
		return table.append("<tr><th>总分</th><td>").append(total(c)).append("</td></tr></table></div>").toString();
	}

	static String admitResult(String[] c) {
		if (c == null) {
			return "<table><tr><td>未查询到该考生，请核对准考证号、身份证号和报名序号</td></tr></table>";
		}
		if (c.length <= PICI) {
			return "<table><tr><td>" + c[NAME] + "，暂无你的录取信息</td></tr></table>";
		}
		return "<table><tr><th>姓名</th><th>批次</th><th>录取院校</th><th>录取专业</th></tr><tr><td>" + c[NAME] + "</td><td>" + c[PICI]
				+ "</td><td>" + c[SCHOOL] + "</td><td>" + c[MAJOR] + "</td></tr></table>";
	}

	/** Schools that have admitted someone, with how many. */
	static String admitSchools() throws IOException {
		Map<String, Integer> schools = new TreeMap<String, Integer>();
		for (String[] c : StubServer.rows("candidates.tsv")) {
			if (c.length > PICI) {
				schools.merge(c[SCHOOL], 1, Integer::sum);
			}
		}
		StringBuilder table = new StringBuilder("<h3>已公布录取结果的院校</h3><table><tr><th>院校</th><th>已录取人数</th></tr>");
		for (Map.Entry<String, Integer> school : schools.entrySet()) {
			table.append("<tr><td>").append(school.getKey()).append("</td><td>").append(school.getValue()).append("</td></tr>");
		}
		return table.append("</table>").toString();
	}

	/**
	 * Candidates of that year and course type at or above the batch's line, counted by ten-point
	 * bands from the top, with the running total.
	 */
	static String scoreBands(String year, String kelei, String pici) throws IOException {
		Integer line = null;
		for (String[] l : StubServer.rows("lines.tsv")) {
			if (l[0].equals(year) && l[1].equals(kelei) && l[2].equals(pici)) {
				line = Integer.valueOf(l[3]);
			}
		}
		String title = "<h3>" + year + "年" + kelei + pici + "分数段统计</h3>";
		if (line == null) {
			return page(title + "<p>暂无该批次的控制分数线</p>");
		}
		Map<Integer, Integer> bands = new TreeMap<Integer, Integer>(Collections.reverseOrder());
		for (String[] c : StubServer.rows("candidates.tsv")) {
			int total = total(c);
			if (c[YEAR].equals(year) && c[KELEI].equals(kelei) && total >= line) {
				bands.merge(total / 10 * 10, 1, Integer::sum);
			}
		}
		StringBuilder table = new StringBuilder(title + "<p>控制分数线：" + line
				+ "</p><table border=\"1\"><tr><th>分数段</th><th>本段人数</th><th>累计人数</th></tr>");
		int sum = 0;
		for (Map.Entry<Integer, Integer> band : bands.entrySet()) {
			sum += band.getValue();
			table.append("<tr><td>").append(Math.max(band.getKey(), line)).append("-").append(band.getKey() + 9).append("</td><td>")
					.append(band.getValue()).append("</td><td>").append(sum).append("</td></tr>");
		}
		return page(table.append("</table>").toString());
	}
}
