package stubs;

import java.io.IOException;
import java.util.Map;

/**
 * Working replacement for the college site (gkcx.eol.cn): school and major search and their pages,
 * computed from stubs/data/schools.tsv and majors.tsv.
 */
class CollegeSite {
	static final String SCHOOL_PAGE = "/schoolhtm/schoolTemple/school";
	static final String MAJOR_PAGE = "/specialty/";

	static StubServer.Reply route(String path, Map<String, String> query) throws IOException {
		if (path.equals("/soudaxue/queryschool.html")) {
			return StubServer.Reply.html(searchPage(schoolRows(query.getOrDefault("keyWord1", ""))));
		}
		if (path.equals("/soudaxue/queryspecialty.html")) {
			return StubServer.Reply.html(searchPage(majorRows(query.getOrDefault("zycengci", ""), query.getOrDefault("zytype", ""),
					query.getOrDefault("keyWord2", ""))));
		}
		String id = path.replaceAll(".*/(?:school)?(\\w+)\\.htm$", "$1");
		if (path.startsWith(SCHOOL_PAGE)) {
			for (String[] s : StubServer.rows("schools.tsv")) {
				if (s[0].equals(id)) {
					return StubServer.Reply.html(ExamAuthority.page("<div class=\"line_24\"><h2>" + s[1] + "</h2><p>所在地：" + s[2]
							+ "</p><p>类型：" + s[3] + "</p><p>" + s[4] + "</p></div><div id=\"Tabs_03\">招生计划</div>"));
				}
			}
		}
		if (path.startsWith(MAJOR_PAGE)) {
			for (String[] m : StubServer.rows("majors.tsv")) {
				if (m[0].equals(id)) {
					return StubServer.Reply.html(ExamAuthority.page("<p class=\"page_title\">" + m[3] + "</p><p>层次：" + m[1]
							+ "　门类：" + m[2] + "</p><p>" + m[4] + "</p><div class=\"left_314 right left_end\">相关专业</div>"));
				}
			}
		}
		return StubServer.NOT_FOUND;
	}

	static String searchPage(String rows) {
		return ExamAuthority.page("<table>" + (rows.isEmpty() ? "<tr><td>很抱歉，没有找到相关结果</td></tr>" : rows) + "</table>");
	}

	/** Rows of the schools whose name contains the keyword (three spaces before class). */
	static String schoolRows(String keyWord) throws IOException {
		StringBuilder rows = new StringBuilder();
		for (String[] s : StubServer.rows("schools.tsv")) {
			if (s[1].contains(keyWord)) {
				rows.append("<tr><td width=\"24%\" class=\"white_border_left01\"><a href=\"").append(SCHOOL_PAGE).append(s[0])
						.append(".htm\" target=\"_blank\">").append(s[1])
						.append("</a></td><td width=\"12%\" align=\"center\"   class=\"white_border_left01\">").append(s[2])
						.append("</td><td width=\"12%\" align=\"center\"   class=\"white_border_left01\">").append(s[3]).append("</td></tr>");
			}
		}
		return rows.toString();
	}

	/** Rows of the majors of that level and type whose name contains the keyword (two spaces before class). */
	static String majorRows(String level, String type, String keyWord) throws IOException {
		StringBuilder rows = new StringBuilder();
		for (String[] m : StubServer.rows("majors.tsv")) {
			if (m[1].equals(level) && m[2].equals(type) && m[3].contains(keyWord)) {
				rows.append("<tr><td width=\"28%\" class=\"white_border_left01\"><a href=\"").append(MAJOR_PAGE).append(m[0])
						.append(".htm\">").append(m[3]).append("</a></td><td width=\"12%\" align=\"center\"  class=\"white_border_left01\">")
						.append(m[1]).append("</td></tr>");
			}
		}
		return rows.toString();
	}
}
