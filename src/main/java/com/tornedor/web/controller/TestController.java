/*
 * Six test endpoints are registered under the "/test" controller. Each reads the request values
 * "r1" and "r2" through the inherited getString and prints both to standard output. Each then
 * passes a Result built from Result.success() to renderJson. The annotations on each method
 * describe the route, the HTTP method, the parameters, the response properties, the error codes
 * and the named sheets for nested response structures. Of the six, only echo2 copies the inputs
 * into the response data.
 */
package com.tornedor.web.controller;

import com.tornedor.web.appserver.AbstractController;
import com.tornedor.web.appserver.Result;
import com.tornedor.web.appserver.annotation.Controller;
import com.tornedor.web.appserver.annotation.Error;
import com.tornedor.web.appserver.annotation.ParamType;
import com.tornedor.web.appserver.annotation.Parameter;
import com.tornedor.web.appserver.annotation.PropType;
import com.tornedor.web.appserver.annotation.Property;
import com.tornedor.web.appserver.annotation.RequestMapping;
import com.tornedor.web.appserver.annotation.RequestMethod;
import com.tornedor.web.appserver.annotation.Sheet;

/**
 * The value "/test" and the desc label apply to the whole controller, while each method's
 * RequestMapping supplies its own sub-path such as "/echo1".
 */
@Controller(value = "/test", desc = "测试")
public class TestController extends AbstractController {


    /**
     * The method is RequestMethod.ALL instead of a single verb. The "list" property is typed LIST
     * and points at sheet "li", which matches the Sheet name declared below; that sheet's p1 to p3
     * describe each list entry. Renaming one side without the other breaks that link in the
     * metadata.
     */
    @RequestMapping(value = "/echo1", desc = "测试接口1",
            method = RequestMethod.ALL,
            request = {@Parameter(name = "r1", type = ParamType.STRING, desc = "参数1", required = true),
                    @Parameter(name = "r2", type = ParamType.STRING, desc = "参数2", required = true)},
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "list", desc = "结果4", type = PropType.LIST, sheet = "li")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "li", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo1() {
        // Both parameters are marked required in the annotation, but this body does no null check
        // of its own. If getString yields null, println writes the text "null".
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        // Result.success() gets no extra data here, so p1, p2, p3 and list from the annotation are
        // not filled in by this method.
        renderJson(Result.success());
    }

    /**
     * Unlike echo1, this endpoint is limited to GET. Its "sheet" property is typed OBJECT rather
     * than LIST, so the sheet named "sheet" describes a single nested object, not the entries of a
     * list.
     */
    @RequestMapping(value = "/echo2", desc = "测试接口2",
            method = RequestMethod.GET,
            request = {@Parameter(name = "r1", type = ParamType.STRING, desc = "参数1", required = true),
                    @Parameter(name = "r2", type = ParamType.STRING, desc = "参数2", required = true)},
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "sheet", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo2() {
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        // putData returns the Result, which is why the calls chain. For example, r1=a and r2=b
        // yield data entries r1 → "a" and r2 → "b". The keys are the request names, not the p1 to
        // p3 names declared in the response metadata.
        renderJson(Result.success().putData("r1", r1).putData("r2", r2));
    }

    /**
     * The metadata has the same shape as echo2, but the method is POST, and the body below renders
     * success without data.
     */
    @RequestMapping(value = "/echo3", desc = "测试接口3",
            method = RequestMethod.POST,
            request = {@Parameter(name = "r1", type = ParamType.STRING, desc = "参数1", required = true),
                    @Parameter(name = "r2", type = ParamType.STRING, desc = "参数2", required = true)},
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "sheet", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo3() {
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        renderJson(Result.success());
    }

    /**
     * The description matches echo2 except for RequestMethod.ALL, so any HTTP method reaches this
     * handler. Like echo1, it returns success without data.
     */
    @RequestMapping(value = "/echo4", desc = "测试接口4",
            method = RequestMethod.ALL,
            request = {@Parameter(name = "r1", type = ParamType.STRING, desc = "参数1", required = true),
                    @Parameter(name = "r2", type = ParamType.STRING, desc = "参数2", required = true)},
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "sheet", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo4() {
        // As in the other handlers, the values are read only to be printed; nothing else uses
        // them.
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        renderJson(Result.success());
    }

    /**
     * The annotation repeats echo3's POST declaration with only the path and desc changed, and the
     * body is the same.
     */
    @RequestMapping(value = "/echo5", desc = "测试接口5",
            method = RequestMethod.POST,
            request = {@Parameter(name = "r1", type = ParamType.STRING, desc = "参数1", required = true),
                    @Parameter(name = "r2", type = ParamType.STRING, desc = "参数2", required = true)},
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "sheet", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo5() {
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        renderJson(Result.success());
    }

    /**
     * No request array is given, so this endpoint declares no parameters, even though the body
     * below still reads r1 and r2.
     */
    @RequestMapping(value = "/echo6", desc = "测试接口6",
            method = RequestMethod.POST,
            response = {@Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING),
                    @Property(name = "sheet", desc = "结果4", type = PropType.OBJECT, sheet = "sheet")
            },
            errors = {@Error(code = "404", cause = "资源未找到")},
            sheets = {@Sheet(name = "sheet", props = {
                    @Property(name = "p1", desc = "结果1", type = PropType.STRING),
                    @Property(name = "p2", desc = "结果2", type = PropType.STRING),
                    @Property(name = "p3", desc = "结果3", type = PropType.STRING)
            })})
    public void echo6() {
        // Because r1 is not declared above, any value here comes only from what the caller chooses
        // to send. If getString returns null for an absent key, println prints "null" for each.
        String r1 = this.getString("r1");
        String r2 = this.getString("r2");
        System.out.println(r1);
        System.out.println(r2);
        // As with most of the handlers here, only the bare success result is rendered, so the
        // annotated response properties stay unset.
        renderJson(Result.success());
    }

}
