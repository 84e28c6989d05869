/*
 * Builds the console dashboard as one server-rendered HTML string. doHandle first requires
 * checkAt() to pass, otherwise redirecting to the login page. It then reads a ServerStat from the
 * AppServerCore instance, formats four stat cards from it, and drops them into the page template
 * along with the aside, the header and two table skeletons. In the browser, the embedded script
 * fills the two tables by paging through the rstat and pstat endpoints and redraws the run-time
 * card every 100 ms.
 */
package com.tornedor.web.appserver.core.console;

import com.tornedor.web.appserver.core.AppServerCore;
import com.tornedor.web.appserver.core.ConsoleHandler;
import com.tornedor.web.appserver.core.ServerStat;

public class IndexHandler extends ConsoleHandler {

	/**
	 * Run-time card. Its %d value sits in the element with id duration. The page script parses
	 * that with parseInt and wraps it in a JavaScript Date, which reads it as milliseconds since
	 * the epoch, then overwrites the text every 100 ms with duration(stime).
	 */
	private static final String ctime_pattern = "<div class=\"col-sm-6 col-lg-3\">"
			+ "   <div class=\"card bg-primary\">"
			+ "       <div class=\"card-body clearfix\">"
			+ "           <div class=\"pull-right\">"
			+ "               <p class=\"h6 text-white m-t-0\">已运行</p>"
			+ "               <p class=\"h3 text-white m-b-0 fa-1-5x\" id=\"duration\">%d</p>"
			+ "           </div>"
			+ "           <div class=\"pull-left\">"
			+ "               <span class=\"img-avatar img-avatar-48 bg-translucent\"><i class=\"mdi mdi-desktop-mac fa-1-5x\"></i></span>"
			+ "           </div>"
			+ "       </div>"
			+ "    </div>"
			+ "</div>";

	/**
	 * Daily request card. Like the other three card patterns, it has exactly one %d, so the value
	 * it is formatted with must be of an integral type or String.format throws
	 * IllegalFormatConversionException.
	 */
	private static final String daily_pattern = "<div class=\"col-sm-6 col-lg-3\">"
			+ "   <div class=\"card bg-danger\">"
			+ "       <div class=\"card-body clearfix\">"
			+ "           <div class=\"pull-right\">"
			+ "               <p class=\"h6 text-white m-t-0\">日请求量</p>"
			+ "               <p class=\"h3 text-white m-b-0 fa-1-5x\">%d</p>"
			+ "           </div>"
			+ "           <div class=\"pull-left\">"
			+ "               <span class=\"img-avatar img-avatar-48 bg-translucent\"><i class=\"mdi mdi-view-day fa-1-5x\"></i></span>"
			+ "           </div>"
			+ "       </div>"
			+ "   </div>"
			+ "</div>";
	/**
	 * Monthly request card, filled by monthlyStr from stat.getMonthly().
	 */
	private static final String monthly_pattern = "<div class=\"col-sm-6 col-lg-3\">"
			+ "   <div class=\"card bg-success\">"
			+ "       <div class=\"card-body clearfix\">"
			+ "           <div class=\"pull-right\">"
			+ "               <p class=\"h6 text-white m-t-0\">月请求量</p>"
			+ "               <p class=\"h3 text-white m-b-0 fa-1-5x\">%d</p>"
			+ "           </div>"
			+ "           <div class=\"pull-left\">"
			+ "               <span class=\"img-avatar img-avatar-48 bg-translucent\"><i class=\"mdi mdi-view-list fa-1-5x\"></i></span>"
			+ "           </div>"
			+ "       </div>"
			+ "   </div>"
			+ "</div>";

	/**
	 * Total request card, filled by totalStr from stat.getTotal().
	 */
	private static final String total_pattern = "<div class=\"col-sm-6 col-lg-3\">"
			+ "   <div class=\"card bg-purple\">"
			+ "       <div class=\"card-body clearfix\">"
			+ "           <div class=\"pull-right\">"
			+ "               <p class=\"h6 text-white m-t-0\">总请求量</p>"
			+ "               <p class=\"h3 text-white m-b-0 fa-1-5x\">%d</p>"
			+ "           </div>"
			+ "           <div class=\"pull-left\">"
			+ "               <span class=\"img-avatar img-avatar-48 bg-translucent\"><i class=\"mdi mdi-view-dashboard fa-1-5x\"></i></span>"
			+ "           </div>"
			+ "       </div>"
			+ "   </div>"
			+ "</div>";

	/**
	 * Request-count table skeleton. It is inserted through a %s, so its own text is never parsed
	 * as a format pattern. The tbody id rstat and the links rpriv and rnext are the hooks the
	 * script uses, and the placeholder row stays until an rstat reply brings a non-empty list.
	 */
	private static final String rstat_pattern = "<div class=\"card\">"
			+ "   <div class=\"card-header\">"
			+ "       <h4>请求统计</h4>"
			+ "   </div>"
			+ "   <div class=\"card-body\">"
			+ "       <table class=\"table table-bordered table-hover\">"
			+ "           <thead>"
			+ "               <tr>"
			+ "                   <th>接口名称</th>"
			+ "                   <th>接口描述</th>"
			+ "                   <th>请求次数</th>"
			+ "               </tr>"
			+ "           </thead>"
			+ "           <tbody id=\"rstat\">"
			+ "               <tr>"
			+ "                   <td colspan=\"3\">无</td>"
			+ "               </tr>"
			+ "           </tbody>"
			+ "       </table>"
			+ "       <nav>"
			+ "           <ul class=\"pager\">"
			+ "               <li><a href=\"javascript:void(0)\" id=\"rpriv\">上一页</a></li>"
			+ "               <li><a href=\"javascript:void(0)\" id=\"rnext\">下一页</a></li>"
			+ "           </ul>"
			+ "       </nav>" + "   </div>"
			+ "</div>";

	/**
	 * Timing table skeleton, shaped like the request table but hooked by pstat, ppriv and pnext;
	 * its third column is labelled in milliseconds.
	 */
	private static final String pstat_pattern = "<div class=\"card\">"
			+ "   <div class=\"card-header\">"
			+ "       <h4>性能统计</h4>"
			+ "   </div>"
			+ "   <div class=\"card-body\">"
			+ "       <table class=\"table table-bordered table-hover\">"
			+ "           <thead>"
			+ "               <tr>"
			+ "                   <th>接口名称</th>"
			+ "                   <th>接口描述</th>"
			+ "                   <th>请求时长(ms)</th>"
			+ "               </tr>"
			+ "           </thead>"
			+ "           <tbody  id=\"pstat\">"
			+ "               <tr>"
			+ "                   <td colspan=\"3\">无</td>"
			+ "               </tr>"
			+ "           </tbody>"
			+ "       </table>"
			+ "       <nav>"
			+ "           <ul class=\"pager\">"
			+ "               <li><a href=\"javascript:void(0)\" id=\"ppriv\">上一页</a></li>"
			+ "               <li><a href=\"javascript:void(0)\" id=\"pnext\">下一页</a></li>"
			+ "           </ul>"
			+ "       </nav>" + "   </div>" + "</div>";

	/**
	 * Page template. In its script, rpage and ppage hold the zero-based current page, and rtpage
	 * and ptpage hold the last page index, taken as totalPage - 1 from each reply with errcode 0.
	 * With totalPage 3, the previous and next links move between pages 0 and 2 and stop there. A
	 * reply whose list is empty leaves the old rows in place. The relative URLs rstat, pstat and
	 * doLogout resolve against this page's address, and the logout click moves to login only when
	 * errcode is 0.
	 */
	private static final String HTML = "<!DOCTYPE html>"
			+ "<html lang=\"en\">"
			+ "<head>"
			+ "    <meta charset=\"UTF-8\">"
			+ "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
			+ "    <title>Index</title>"
			+ "    <link rel=\"stylesheet\" href=\"##contextPath##/plugin/bootstrap/css/bootstrap.min.css\">"
			+ "    <link rel=\"stylesheet\" href=\"##contextPath##/plugin/material/css/materialdesignicons.min.css\">"
			+ "    <link rel=\"stylesheet\" href=\"##contextPath##/dist/css/style.css\">"
			+ "    <link rel=\"icon\" href=\"##contextPath##/dist/img/favicon.ico\">"
			+

			"</head>"
			+ "<body>"
			+ "<div class=\"lyear-layout-web\">"
			+ "    <div class=\"lyear-layout-container\">"
			+ "%s%s"
			+ "        <main class=\"lyear-layout-content\">"
			+ "            <div class=\"container-fluid\">"
			+ "                <div class=\"row\">"
			+ "%s%s%s%s"
			+ "                </div>"
			+ "                <div class=\"row\">"
			+ "                    <div class=\"col-lg-6\">"
			+ "%s"
			+ "                    </div>"
			+ "                    <div class=\"col-lg-6\">"
			+ "%s"
			+ "                    </div>"
			+ "                </div>"
			+ "            </div>"
			+ "        </main>"
			+ "    </div>"
			+ "</div>"
			+ "<script src=\"##contextPath##/plugin/jquery/jquery-3.5.1.js\"></script>"
			+ "<script src=\"##contextPath##/plugin/bootstrap/js/bootstrap.min.js\"></script>"
			+ "<script src=\"##contextPath##/plugin/scrollbar/js/perfect-scrollbar.min.js\"></script>"
			+ "<script src=\"##contextPath##/dist/js/main.js\"></script>"
			+ "<script src=\"##contextPath##/dist/js/index.js\"></script>"+
			"<script>"
			+ "   var stime = 0;"
			+ "   var ppage = 0;"
			+ "   var rpage = 0;"
			+ "   var rtpage = 0;"
			+ "   var ptpage = 0;"
			+ "   $(document).ready(function (e) {"
			+ "       stime = new Date(parseInt( $('#duration').text()));"
			+ "       setInterval(\"draw()\", 100);"
			+ "       getRstat(0);"
			+ "       getPstat(0);"
			+ "       $('#rpriv').click(function(){"
			+ "       console.info(rpage);"
			+ "           if(rpage > 0){"
			+ "               getRstat(--rpage);"
			+ "           } else {"
			+ "               rpage = 0;"
			+ "           }"
			+ "       });"
			+ "       $('#rnext').click(function(){"
			+ "       console.info(rpage);"
			+ "           if(rpage < rtpage){"
			+ "               getRstat(++rpage);"
			+ "           } else {"
			+ "               rpage = rtpage;"
			+ "           }"
			+ "       });"
			+ "       $('#ppriv').click(function(){"
			+ "           console.info(ppage);"
			+ "           if(ppage > 0){"
			+ "               getPstat(--ppage);"
			+ "           } else {"
			+ "               ppage = 0;"
			+ "           }"
			+ "       });"
			+ "       $('#pnext').click(function(){"
			+ "           console.info(ppage);"
			+ "           if(ppage < ptpage){"
			+ "               getPstat(++ppage);"
			+ "           } else {"
			+ "               ppage = ptpage;"
			+ "           }"
			+ "       });"
			+ "       $('#logoutBtn').click(function(){"
			+ "           $.get('doLogout', function(result){"
			+ "               if(result.errcode === 0) {"
			+ "                   $(window).attr(\"location\", \"login\");"
			+ "               }"
			+ "           });"
			+ "       });"
			+ "   });"
			+ "   function draw() {"
			+ "       $(\"#duration\").text(duration(stime));"
			+ "   }"
			+ "   function getRstat(pageNo) {"
			+ "       $.get('rstat?pageNo=' + pageNo, function(res){"
			+ "           if(res.errcode == 0) {"
			+ "               var list = res.data.list;"
			+ "               rtpage = res.data.totalPage - 1;"
			+ "               drawRstat(list);"
			+ "           }"
			+ "       });"
			+ "   }"
			+ "   function drawRstat(list) {"
			+ "       if(list.length > 0) {"
			+ "           $('#rstat').empty();"
			+ "           list.forEach((item, idx)=>{"
			+ "               $('#rstat').append(\"<tr><td>\" + item.name+\"</td><td>\" + item.desc+\"</td><td>\" + item.value+\"</td></tr>\");"
			+ "           })"
			+ "       }"
			+ "   }"
			+ "   function getPstat(pageNo) {"
			+ "       $.get('pstat?pageNo=' + pageNo, function(res){"
			+ "           if(res.errcode == 0) {"
			+ "               var list = res.data.list;"
			+ "               ptpage = res.data.totalPage - 1;"
			+ "               drawPstat(list);"
			+ "           }"
			+ "       });"
			+ "   }"
			+ "   function drawPstat(list) {"
			+ "       if(list.length > 0) {"
			+ "           $('#pstat').empty();"
			+ "           list.forEach((item, idx)=>{"
			+ "               $('#pstat').append(\"<tr><td>\" + item.name+\"</td><td>\" + item.desc+\"</td><td>\" + item.value+\"</td></tr>\");"
			+ "           })"
			+ "       }"
			+ "   }"
			+ "</script>"
			+ "</body>"
			+ "</html>";

	/**
	 * The access check comes first, so a request that fails it returns before any stats are read
	 * or any HTML is written.
	 */
	@Override
	protected void doHandle() {
		if (!checkAt()) {
			renderRedirect("_console/login");
			return;
		}
		// One ServerStat object is fetched and shared by all four card formatters.
		ServerStat stat = AppServerCore.inst().getServerStat();
		// HTML has exactly eight %s slots, filled in order by aside, header, the four cards and
		// the two tables, so a new slot needs an argument at the matching position. A literal
		// percent sign added to the template must be written %%, or format throws. The
		// ##contextPath## substitution runs after formatting, so markers inside the inserted
		// fragments are replaced too.
		renderHtml(String.format(HTML, aside(null), header(null),
				ctimeStr(stat), dailyStr(stat), monthlyStr(stat),
				totalStr(stat), rstat_pattern, pstat_pattern).replaceAll(
				"##contextPath##", getContextPath()));
	}

	/**
	 * The number formatted here is the one the page script later reads back from #duration as a
	 * Date.
	 */
	private String ctimeStr(ServerStat stat) {
		return String.format(ctime_pattern, stat.getCtime());
	}

	/**
	 * Same single-value formatting as ctimeStr, using getDaily().
	 */
	private String dailyStr(ServerStat stat) {
		return String.format(daily_pattern, stat.getDaily());
	}

	private String monthlyStr(ServerStat stat) {
		return String.format(monthly_pattern, stat.getMonthly());
	}

	private String totalStr(ServerStat stat) {
		return String.format(total_pattern, stat.getTotal());
	}
}
