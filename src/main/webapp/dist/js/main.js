// 各页共用: 点击侧边栏的控制器展开或收起其接口
$(function () {
    $('.nav-item-has-subnav > a').on('click', function () {
        $(this).parent().toggleClass('open');
    });
});
