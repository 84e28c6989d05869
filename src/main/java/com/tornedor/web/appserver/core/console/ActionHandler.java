/*
 * Renders a console page that documents one request-mapped action and lets the user try it from
 * the browser. doHandle checks the console session, looks up the action named by the "act" request
 * parameter, and fills the HTML page pattern with six fragments. The documentation fragment lists
 * the action's headers, request parameters, response properties and nested sheets from its
 * annotation, and ends with an example JSON response. The invoke fragment holds a form whose
 * inputs the embedded script sends by Ajax. The example is built recursively, using the demoSheets
 * field to stop at sheets that refer back to themselves.
 */
package com.tornedor.web.appserver.core.console;

import com.alibaba.fastjson.JSON;
import com.tornedor.web.appserver.annotation.Parameter;
import com.tornedor.web.appserver.annotation.PropType;
import com.tornedor.web.appserver.annotation.Property;
import com.tornedor.web.appserver.annotation.RequestMapping;
import com.tornedor.web.appserver.annotation.Sheet;
import com.tornedor.web.appserver.core.Action;
import com.tornedor.web.appserver.core.ConsoleHandler;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each fragment method below returns an HTML string and does not write to the response; only
 * doHandle renders.
 */
public class ActionHandler extends ConsoleHandler {

    /**
     * Takes the resource description, then the action description, in that order (see breadcrumb).
     */
    private static final String breadcrumb_pattern = "" +
            "<div class=\"row action-header\">" +
            "   <ol class=\"breadcrumb\">" +
            "       <li>%s</li>" +
            "       <li>%s</li>" +
            "   </ol>" +
            "</div>";

    /**
     * Seven %s slots, filled in order: method label, URI, header rows, request rows, response
     * rows, sheet tables, example JSON. The sheet tables land inside the response div, just after
     * its table. Like the other patterns, it must hold no other '%' sign, because String.format
     * would read one as a conversion.
     */
    private static final String doc_pattern = "" +
            "<div class=\"tab-pane fade in active\" id=\"doc\">" +
            "   <div>" +
            "       <h3 class=\"magin-v-20\">请求方式/路径</h3>" +
            "       <p>" +
            "           %s" +
            "           <span class=\"fontsize-16 m-l-5\" id=\"url\">%s</span>" +
            "       </p>" +
            "   </div>" +

            "   <div>" +
            "       <h3 class=\"magin-v-40\">头部参数</h3>" +
            "       <table class=\"table table-hover table-bordered\">" +
            "           <thead class=\"color-gray\">" +
            "               <tr>" +
            "                   <th>字段名称</th>" +
            "                   <th>字段描述</th>" +
            "                   <th>字段类型</th>" +
            "                   <th>是否必填</th>" +
            "                   <th>默认值</th>" +
            "               </tr>" +
            "           </thead>" +
            "           <tbody>%s" +
            "           </tbody>" +
            "       </table>" +
            "   </div>" +
            "   <div>" +
            "       <h3 class=\"magin-v-40\">请求参数</h3>" +
            "       <table class=\"table table-hover table-bordered\">" +
            "           <thead class=\"color-gray\">" +
            "               <tr>" +
            "                   <th>字段名称</th>" +
            "                   <th>字段描述</th>" +
            "                   <th>字段类型</th>" +
            "                   <th>是否必填</th>" +
            "                   <th>默认值</th>" +
            "               </tr>" +
            "           </thead>" +
            "           <tbody>%s" +
            "           </tbody>" +
            "       </table>" +
            "   </div>" +
            "   <div>" +
            "       <h3 class=\"magin-v-40\">返回结果</h3>" +
            "       <table class=\"table table-hover table-bordered\">" +
            "           <thead class=\"color-gray\">" +
            "               <tr>" +
            "                   <th>属性名称</th>" +
            "                   <th>属性类型</th>" +
            "                   <th>属性描述</th>" +
            "              </tr>" +
            "           </thead>" +
            "           <tbody>%s" +
            "           </tbody>" +
            "       </table>" +
            "%s" +
            "   </div>" +
            "   <div>" +
            "       <h3 class=\"magin-v-40\">返回示例</h3>" +
            "       <pre>%s" +
            "       </pre>" +
            "   </div>" +
            "</div>";

    /**
     * This tab pane lacks the "in active" classes that the doc pane has, so it stays hidden until
     * its nav tab is picked. The empty pre with id "res" is where the script writes the Ajax
     * result.
     */
    private static final String ink_pattern = "" +
            "<div class=\"tab-pane fade\" id=\"ink\">%s" +
            "   <div>" +
            "       <h3 class=\"magin-v-40\">返回数据</h3>" +
            "       <pre id=\"res\">" +
            "       </pre>" +
            "   </div>" +
            "</div>";

    /**
     * Fields are sent according to the prefixes that newPkey adds. A name containing "HEAD_"
     * becomes an HTTP header with that prefix removed. Any other name becomes a data parameter,
     * with "REQT_" removed. The first slot takes typeStr and the second takes uriStr.
     */
    private static final String script_pattern = " " +
            "$(\"#btnSub\").click(function () {" +
            "   $(\"#aform\").validate({" +
            "       submitHandler: function () {" +
            "           var p = {}; " +
            "           var h = {};" +
            "           var f = $(\"#aform\").serializeArray();" +
            "           $.each(f, function () {" +
            "                   if(this.name.indexOf('HEAD_') != -1){" +
            "                       h[this.name.replace('HEAD_', '')] = this.value;" +
            "                   } else {" +
            "                       p[this.name.replace('REQT_', '')] = this.value;" +
            "                   }" +
            "           });" +
            "           $.ajax({" +
            "               \"type\": \"%s\"," +
            "               \"url\": \"%s\"," +
            "               \"dataType\": \"json\"," +
            "               \"data\": p," +
            "               \"headers\":h," +
            "               success: function (result) {" +
            "                   $(\"#res\").text(JSON.stringify(result, null, 2));" +
            "               }," +
            "               error: function () { alert('网络异常'); }" +
            "           });" +
            "       }" +
            "   });" +
            "});";

    /**
     * Six %s slots, filled in order by aside, header, breadcrumb, doc, ink and script. The script
     * fragment runs inside document.ready, after the #url span has been prefixed with
     * location.host. The logout button goes to "login" only when doLogout answers with errcode 0.
     */
    private static final String HTML = "" +
            "<!DOCTYPE html>" +
            "<html lang=\"en\">" +
            "<head>" +
            "    <meta charset=\"UTF-8\">" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
            "    <title>Action</title>" +
            "    <link rel=\"stylesheet\" href=\"##contextPath##/plugin/bootstrap/css/bootstrap.min.css\">" +
            "    <link rel=\"stylesheet\" href=\"##contextPath##/plugin/material/css/materialdesignicons.min.css\">" +
            "    <link rel=\"stylesheet\" href=\"##contextPath##/dist/css/style.css\">" +
            "    <link rel=\"stylesheet\" href=\"##contextPath##/dist/css/action.css\">" +
            "    <link rel=\"icon\" href=\"##contextPath##/dist/img/favicon.ico\">" +
            "</head>" +
            "<body>" +
            "<div class=\"lyear-layout-web\">" +
            "    <div class=\"lyear-layout-container\">%s%s" +
            "        <main class=\"lyear-layout-content\">" +
            "            <div class=\"container-fluid\">%s" +
            "                    <div class=\"action-content\">" +
            "                        <div class=\"row\">" +
            "                            <ul class=\"nav nav-tabs pull-right\">" +
            "                                <li class=\"active\">" +
            "                                    <a href=\"#doc\" data-toggle=\"tab\">接口说明</a>" +
            "                                </li>" +
            "                                <li>" +
            "                                    <a href=\"#ink\" data-toggle=\"tab\">接口调用</a>" +
            "                                </li>" +
            "                            </ul>" +
            "                        </div>" +
            "                        <div class=\"row padding-h-30\">" +
            "                            <div class=\"tab-content\">%s%s" +
            "                            </div>" +
            "                        </div>" +
            "                    </div>" +
            "            </div>" +
            "        </main>" +
            "    </div>" +
            "</div>" +
            "<script src=\"##contextPath##/plugin/jquery/jquery-3.5.1.js\"></script>" +
            "<script src=\"##contextPath##/plugin/jquery/jquery.validate.js\"></script>" +
            "<script src=\"##contextPath##/plugin/bootstrap/js/bootstrap.min.js\"></script>" +
            "<script src=\"##contextPath##/plugin/scrollbar/js/perfect-scrollbar.min.js\"></script>" +
            "<script src=\"##contextPath##/plugin/chart/js/Chart.js\"></script>" +
            "<script src=\"##contextPath##/dist/js/main.js\"></script>" +
            "<script>" +
            "    $(document).ready(function (e) {" +
            "       $('#url').text(location.host+$('#url').text());%s" +
            "       $('#logoutBtn').click(function(){" +
            "           $.get('doLogout', function(result){" +
            "               if(result.errcode === 0) {" +
            "                   $(window).attr(\"location\", \"login\");" +
            "               }" +
            "           });" +
            "       });" +
            "    });" +
            "</script>" +
            "</body>" +
            "</html>";

    /**
     * Names of the sheets whose example is being built, so that a sheet met again inside itself
     * gives null.
     */
    private final Set<String> demoSheets = new HashSet<String>();

    /**
     * Builds the whole page for one request and renders it as HTML.
     */
    @Override
    protected void doHandle() {
        // When checkAt fails, the page redirects to the console login and nothing is rendered.
        if (!checkAt()) {
            renderRedirect("_console/login");
            return;
        }

        // The action key comes from the "act" request parameter.
        final Action action = getAction(getString("act"));

        // The context-path marker is replaced only after formatting, so it also covers the
        // fragments inserted by aside and header. String.replaceAll reads its first argument as a
        // regular expression and its second as a replacement string.
        renderHtml(String.format(HTML, aside(action), header(action), breadcrumb(action), doc(action), ink(action), script(action)).replaceAll("##contextPath##", getContextPath()));
    }

    /**
     * Fills the breadcrumb with the resource's desc and then the action annotation's desc.
     */
    private String breadcrumb(Action action) {
        return String.format(breadcrumb_pattern,
                action.getRes().desc(), action.getAnno().desc()
        );
    }

    /**
     * The argument order must match the seven slots of doc_pattern; swapping two of them moves
     * content into the wrong table.
     */
    private String doc(Action action) {
        return String.format(doc_pattern,
                methodStr(action), uriStr(action),
                headerStr(action), parameterStr(action),
                propertyStr(action), sheetStr(action), respStr(action)
        );
    }

    /**
     * The Ajax call uses the same URI as the documented path, but the request type comes from
     * typeStr, not methodStr.
     */
    private String script(Action action) {
        return String.format(script_pattern,
                typeStr(action), uriStr(action)
        );
    }

    /**
     * Only POST is kept as it is. Every other method name, ALL included, falls back to GET for the
     * Ajax call.
     */
    private String typeStr(Action action) {
        String method = "GET";
        switch (action.getAnno().method().name()) {
            case "POST":
                method = "POST";
                break;
            default:
                break;
        }
        return method;
    }

    /**
     * ALL, GET and POST each get their own label color. Any other method name is shown as it is,
     * with the danger label.
     */
    private String methodStr(Action action) {
        StringBuilder builder = new StringBuilder();
        switch (action.getAnno().method().name()) {
            case "ALL":
                builder.append("<span class=\"label label-warning\">ALL</span>");
                break;
            case "GET":
                builder.append("<span class=\"label label-success\">GET</span>");
                break;
            case "POST":
                builder.append("<span class=\"label label-primary\">POST</span>");
                break;
            // For example, a method named PUT would render as a red label reading PUT.
            default:
                builder.append("<span class=\"label label-danger\">" + action.getAnno().method().name() + "</span>");
                break;
        }
        return builder.toString();
    }

    /**
     * Joins the context path, the resource's value and the action's value with no separator added.
     * For example, "/app" + "/user" + "/list" gives "/app/user/list", so each part must carry its
     * own leading slash.
     */
    private String uriStr(Action action) {
        return getContextPath() + action.getRes().value() + action.getAnno().value();
    }

    /**
     * With no declared headers, one placeholder row spans all five columns so the table body is
     * not empty.
     */
    private String headerStr(Action action) {
        StringBuilder builder = new StringBuilder();
        if (action.getAnno().header().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=5>无</td>");
            builder.append("</tr>");
        } else {
            for (Parameter header : action.getAnno().header()) {
                builder.append(headerStr(header));
            }
        }
        return builder.toString();
    }

    /**
     * One five-column row: name, description, type name, a required badge or the optional text,
     * and the default value.
     */
    private String headerStr(Parameter parameter) {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        builder.append("	<td>" + parameter.name() + "</td>");
        builder.append("	<td>" + parameter.desc() + "</td>");
        builder.append("	<td>" + parameter.type().name() + "</td>");
        builder.append("	<td>" + (parameter.required() ? "<span class=\"label label-warning\">必填</span>" : "可选") + "</td>");
        builder.append("	<td>" + parameter.defaultValue() + "</td>");
        builder.append("</tr>");
        return builder.toString();
    }

    /**
     * Same layout as the header table, but over the annotation's request parameters.
     */
    private String parameterStr(Action action) {
        StringBuilder builder = new StringBuilder();
        if (action.getAnno().request().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=5>无</td>");
            builder.append("</tr>");
        } else {
            for (Parameter parameter : action.getAnno().request()) {
                builder.append(parameterStr(parameter));
            }
        }
        return builder.toString();
    }

    /**
     * Builds the same row as headerStr(Parameter).
     */
    private String parameterStr(Parameter parameter) {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        builder.append("	<td>" + parameter.name() + "</td>");
        builder.append("	<td>" + parameter.desc() + "</td>");
        builder.append("	<td>" + parameter.type().name() + "</td>");
        builder.append("	<td>" + (parameter.required() ? "<span class=\"label label-warning\">必填</span>" : "可选") + "</td>");
        builder.append("	<td>" + parameter.defaultValue() + "</td>");
        builder.append("</tr>");
        return builder.toString();
    }

    /**
     * The response table has three columns, so the placeholder row spans three, not five.
     */
    private String propertyStr(Action action) {
        StringBuilder builder = new StringBuilder();
        if (action.getAnno().response().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=\"3\">无</td>");
            builder.append("</tr>");
        } else {
            for (Property property : action.getAnno().response()) {
                builder.append(newProperty(property));
            }
        }
        return builder.toString();
    }

    /**
     * Shared by the top-level response table and by every sheet table.
     */
    private String newProperty(Property property) {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        builder.append("	<td>" + property.name() + "</td>");
        // For a nested type the sheet name is shown in parentheses, e.g. LIST(user), so the reader
        // can find the matching sheet table below.
        if (property.type() == PropType.LIST || property.type() == PropType.OBJECT) {
            builder.append("	<td>" + property.type().name() + "(" + property.sheet() + ")</td>");
        } else {
            builder.append("	<td>" + property.type().name() + "</td>");
        }
        builder.append("	<td>" + property.desc() + "</td>");
        builder.append("</tr>");
        return builder.toString();
    }

    /**
     * Emits one table for each sheet declared on the annotation. With no sheets it returns an
     * empty string, and no placeholder is added.
     */
    private String sheetStr(Action act) {
        StringBuilder builder = new StringBuilder();
        for (Sheet sheet : act.getAnno().sheets()) {
            builder.append(newSheet(sheet));
        }
        return builder.toString();
    }

    /**
     * Builds a titled table of the sheet's properties, with the same three columns as the response
     * table.
     */
    private String newSheet(Sheet sheet) {
        StringBuilder builder = new StringBuilder();
        builder.append("<div>");
        builder.append("	<h4 class=\"magin-v-40\">" + sheet.name() + "</h4>");
        builder.append("	<table class=\"table table-hover table-bordered\">");
        builder.append("		<thead class=\"color-gray\">");
        builder.append("			<tr>");
        builder.append("				<th>属性名称</th>");
        builder.append("				<th>属性类型</th>");
        builder.append("				<th>属性描述</th>");
        builder.append("			</tr>");
        builder.append("		</thead>");
        builder.append("		<tbody>");
        builder.append(newProperties(sheet));
        builder.append("		</tbody>");
        builder.append("	</table>");
        builder.append("</div>");
        return builder.toString();
    }

    /**
     * An empty sheet still gets one placeholder row spanning three columns.
     */
    private String newProperties(Sheet sheet) {
        StringBuilder builder = new StringBuilder();
        if (sheet.props().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=\"3\">无</td>");
            builder.append("</tr>");
        } else {
            for (Property property : sheet.props()) {
                builder.append(newProperty(property));
            }
        }
        return builder.toString();
    }

    /**
     * Wraps the invoke form in the hidden tab pane.
     */
    private String ink(Action action) {
        return String.format(ink_pattern, inkStr(action));
    }


    /**
     * Builds a form with a header table and a request table, each with an input for every entry,
     * and a submit button. Submission is done by the script's validate handler.
     */
    private String inkStr(Action action) {
        StringBuilder builder = new StringBuilder();
        // onSubmit returns false, so the browser never submits the form natively; only the Ajax
        // call sends data. The action attribute repeats the uriStr concatenation, and the method
        // attribute uses the string form of the annotation's method value.
        builder.append("<form id=\"aform\" action=\"" + getContextPath() + action.getRes().value() + action.getAnno().value() + "\" method=\"" + action.getAnno().method() + "\" onSubmit=\"return false\">");
        builder.append("<div>");
        builder.append("	<h3 class=\"magin-v-40\">头部参数</h3>");
        builder.append("	<table class=\"table table-hover table-bordered\">");
        builder.append("		<thead class=\"color-gray\">");
        builder.append("			<tr>");
        builder.append("				<th>字段名称</th>");
        builder.append("				<th>字段说明</th>");
        builder.append("				<th>字段类型</th>");
        builder.append("				<th>输入</th>");
        builder.append("			</tr>");
        builder.append("		</thead>");
        builder.append("		<tbody>");
        builder.append(newHeader(action));
        builder.append("		</tbody>");
        builder.append("	</table>");
        builder.append("</div>");
        builder.append("<div>");
        builder.append("	<h3 class=\"magin-v-40\">请求参数</h3>");
        builder.append("	<table class=\"table table-hover table-bordered\">");
        builder.append("		<thead class=\"color-gray\">");
        builder.append("			<tr>");
        builder.append("				<th>字段名称</th>");
        builder.append("				<th>字段说明</th>");
        builder.append("				<th>字段类型</th>");
        builder.append("				<th>输入</th>");
        builder.append("			</tr>");
        builder.append("		</thead>");
        builder.append("		<tbody>");
        builder.append(newRequest(action));
        builder.append("		</tbody>");
        builder.append("	</table>");
        builder.append("</div>");
        builder.append("<div class=\"clearfix\">");
        builder.append("	<button class=\"btn btn-primary pull-right\" id=\"btnSub\">提交</button>");
        builder.append("</div>");
        builder.append("</form>");
        return builder.toString();
    }

    /**
     * The input tables have four columns, so their placeholder rows span four.
     */
    private String newHeader(Action action) {
        StringBuilder builder = new StringBuilder();
        if (action.getAnno().header().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=\"4\">无</td>");
            builder.append("</tr>");
        } else {
            for (Parameter parameter : action.getAnno().header()) {
                builder.append(newParameter(parameter, true));
            }
        }
        return builder.toString();
    }

    /**
     * Request inputs are built with isHeader false, so their names get the REQT_ prefix.
     */
    private String newRequest(Action action) {
        StringBuilder builder = new StringBuilder();
        if (action.getAnno().request().length == 0) {
            builder.append("<tr>");
            builder.append("	<td colspan=\"4\">无</td>");
            builder.append("</tr>");
        } else {
            for (Parameter parameter : action.getAnno().request()) {
                builder.append(newParameter(parameter, false));
            }
        }
        return builder.toString();
    }

    /**
     * Cells are written description first, then name, then type name, then an input. The input's
     * name, not the visible cells, decides how the script sends the value.
     */
    private String newParameter(Parameter parameter, boolean isHeader) {
        StringBuilder builder = new StringBuilder();
        builder.append("<tr>");
        builder.append("	<td>" + parameter.desc() + "</td>");
        builder.append("	<td>" + parameter.name() + "</td>");
        builder.append("	<td>" + parameter.type().name() + "</td>");
        builder.append("	<td>");
        // A required parameter gets the HTML required attribute and a placeholder, and the
        // validate plugin then blocks submission while the field is empty. For example, a header
        // named token gives an input named HEAD_token, which is sent as the header token.
        builder.append("		<input class=\"form-control\" type=\"text\" name=\"" + newPkey(parameter.name(), isHeader) + "\" " + (parameter.required() ? "placeholder=\"必选\" required" : "") + " >");
        builder.append("	</td>");
        builder.append("</tr>");
        return builder.toString();
    }

    /**
     * Adds the HEAD_ prefix for headers and REQT_ for request parameters, the names that
     * script_pattern strips off again.
     */
    private String newPkey(String key, boolean isHeader) {
        return isHeader ? "HEAD_" + key : "REQT_" + key;
    }

    /**
     * fastjson's second argument true asks for pretty-printed output, which fills the example pre
     * block.
     */
    private String respStr(Action action) {
        return JSON.toJSONString(respDemo(action), true);
    }

    /**
     * At this top level demoSheets is empty, so every OBJECT or LIST response property expands its
     * sheet. Keys go into a HashMap, so the example's key order need not match the declared order.
     */
    private Map<String, Object> respDemo(Action action) {
        Map<String, Object> demo = new HashMap<String, Object>();
        for (Property property : action.getAnno().response())
            demo.put(property.name(), propDemo(action.getAnno(), property));
        return demo;
    }

    /**
     * Builds one map with a placeholder value for each property of the sheet, keyed by property
     * name.
     */
    private Map<String, Object> objectDemo(RequestMapping anno, Sheet sheet) {
        Map<String, Object> demo = new HashMap<String, Object>();
        // The sheet's name is marked before the recursion, so any property inside it that names
        // the same sheet gets null. For example, sheet "node" with child OBJECT(node) gives
        // {"child": null}.
        demoSheets.add(sheet.name());
        for (Property prop : sheet.props()) {
            demo.put(prop.name(), propDemo(anno, prop));
        }
        // The name is unmarked afterwards, so a later sibling property that uses the same sheet is
        // expanded again and does not get null.
        demoSheets.remove(sheet.name());
        return demo;
    }

    /**
     * Builds the element the same way objectDemo does and wraps it as a list's only element.
     */
    private List<Map<String, Object>> listDemo(RequestMapping anno, Sheet sheet) {
        Map<String, Object> demo = new HashMap<String, Object>();
        demoSheets.add(sheet.name());
        for (Property prop : sheet.props()) {
            demo.put(prop.name(), propDemo(anno, prop));
        }
        demoSheets.remove(sheet.name());
        // Arrays.asList returns a fixed-size list holding exactly one map, enough to show the
        // element shape.
        return Arrays.asList(demo);
    }

    /**
     * Placeholder values for the example response: an empty string, 0, 0.0, or the current time
     * for dates. Types not listed here, and a sheet already being expanded, produce null.
     */
    private Object propDemo(RequestMapping anno, Property property) {
        if (property.type() == PropType.STRING)
            return "";
        if (property.type() == PropType.INTEGER)
            return 0;
        if (property.type() == PropType.DECIMAL)
            return 0.0;
        if (property.type() == PropType.DATE)
            return new Date();
        // OBJECT and LIST resolve their nested sheet by name and recurse. A sheet whose properties
        // refer back to it, directly or through other sheets, stops at the sheet's second visit.
        if (demoSheets.contains(property.sheet()))
            return null;
        if (property.type() == PropType.OBJECT)
            return objectDemo(anno, getSheet(property.sheet(), anno));
        if (property.type() == PropType.LIST)
            return listDemo(anno, getSheet(property.sheet(), anno));
        return null;
    }

    /**
     * Does a linear search of the annotation's sheets and returns the first one whose name equals
     * the given name, or null when none matches.
     */
    private Sheet getSheet(String name, RequestMapping anno) {
        for (Sheet sheet : anno.sheets()) {
            if (sheet.name().equals(name)) {
                return sheet;
            }
        }
        return null;
    }

}
